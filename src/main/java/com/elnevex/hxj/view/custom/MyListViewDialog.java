/*
 * A dialog that lists either plain strings or a caller's adapter in menuListView, with a cancel
 * button. It slides in when shown and slides out before it closes. Both constructors are private,
 * so the Builder's create is how shown code makes one, and it sets animView before any dismiss can
 * run. create wires tapping the layout background, the cancel button and the system cancel paths
 * to the overridden dismiss. That dismiss plays pull_bottom_out and only in onAnimationEnd calls
 * the real Dialog.dismiss through myDismiss. Item taps go to the builder's
 * DialogInterface.OnClickListener with the row position, and the dialog stays open until the
 * listener dismisses it.
 */
package com.elnevex.hxj.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;

public class MyListViewDialog extends Dialog {

	/**
	 * Kept so dismiss can load its exit animation.
	 */
	private Context context;
	/**
	 * This dialog's own layout. create() sets it and dismiss() animates it.
	 */
	private View animView;

	private MyListViewDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private MyListViewDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void dismiss() {
		// The dialog stays on screen for the whole exit animation. Dialog.cancel also calls
		// dismiss, so back presses and outside touches animate too.
		Animation dismissAnimation = AnimationUtils.loadAnimation(context,
				R.anim.pull_bottom_out);

		animView.startAnimation(dismissAnimation);
		dismissAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				myDismiss();
			}

		});
	}

	/**
	 * Lets the anonymous listener reach Dialog.dismiss directly. Calling dismiss() there would
	 * start the animation again instead of closing.
	 */
	private void myDismiss() {
		super.dismiss();
	}

	public static class Builder {
		Context context;
		private String[] strings;
		DialogInterface.OnClickListener clickListener;
		private BaseAdapter listAdapter;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * setItems and setOnClickListener write the same clickListener field, so whichever is
		 * called last wins.
		 */
		public Builder setItems(String[] strings,
				DialogInterface.OnClickListener clickListener) {
			this.strings = strings;
			this.clickListener = clickListener;
			return this;
		}

		/**
		 * An adapter set here takes precedence over the strings from setItems.
		 */
		public Builder setListViewAdapter(BaseAdapter listAdapter) {
			this.listAdapter = listAdapter;
			return this;
		}

		public Builder setOnClickListener(
				DialogInterface.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		public MyListViewDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyListViewDialog dialog = new MyListViewDialog(context,
					R.style.Dialog_matchscreen);
			final View layout = inflater.inflate(R.layout.my_bottom_menu_dialog, null);

			dialog.animView = layout;

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView listView = (ListView) layout.findViewById(R.id.menuListView);
			
			// A tap on any part of the layout that does not consume clicks itself closes the
			// dialog with the exit animation.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			// If neither an adapter nor strings were set, MenuAdapter reads a null array and
			// throws when the list asks for its count.
			if (listAdapter != null) {
				listView.setAdapter(listAdapter);
			} else {
				listView.setAdapter(new MenuAdapter());
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A clickListener must have been set, or a tap throws NullPointerException.
					// With three strings, taps report positions 0, 1 and 2.
					MyListViewDialog.Builder.this.clickListener.onClick(dialog,
							position);
				}
			});

			Button cancel = (Button) layout
					.findViewById(R.id.item_popupwindows_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);

			dialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					 // Runs each time the dialog is shown, so a dialog shown again slides in
					 // again.
					 Animation animation = AnimationUtils.loadAnimation(context,
					 R.anim.push_bottom_in);
					 layout.startAnimation(animation);
				}
			});

			return dialog;
		}

		/**
		 * Backs the list with the strings array, using each position as the item id.
		 */
		class MenuAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return strings.length;
			}

			@Override
			public Object getItem(int position) {
				return strings[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated for every call, and convertView is never reused.
				View view = LayoutInflater.from(context).inflate(
						R.layout.my_menu_item, null);
				TextView textView = (TextView) view
						.findViewById(R.id.menuItemContent);
				textView.setText(strings[position]);
				return view;
			}
		}

	}
}
