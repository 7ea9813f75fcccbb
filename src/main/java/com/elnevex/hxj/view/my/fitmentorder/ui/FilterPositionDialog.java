/*
 * Builds a grid dialog over a caller-owned list of PositionItem and changes their selected flags
 * in place as cells are tapped. create() takes a snapshot of the flags when the dialog is built
 * and restores them from an OnCancelListener, so any path that cancels the dialog undoes the
 * edits. The positive button passes the dialog to the caller's listener and leaves the flags as
 * they are. The title and button texts must be set on the Builder before create(), which reads
 * them only once.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.view.my.fitmentorder.adapter.FilterPositionAdapter;
import com.elnevex.hxj.view.my.fitmentorder.model.PositionItem;

import java.util.List;

/**
 * 部位选择对话框：每行三个部位。可编辑时点击部位切换选中状态，点确定保留所给PositionItem的新状态，
 * 点取消（或返回键）恢复打开时的状态；只读时点击部位没有反应。通过Builder创建。
 */
public class FilterPositionDialog extends Dialog {

	/**
	 * theme is a style resource; the Builder passes R.style.Dialog.
	 */
	public FilterPositionDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 确定按钮，监听器自己负责关闭对话框
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 取消按钮，监听器自己负责关闭对话框
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * @param positions 部位列表，确定后其中各项的isSelected即为用户的选择
		 * @param editable true可修改选择，false只查看
		 */
		public FilterPositionDialog create(final List<PositionItem> positions, boolean editable) {
			final FilterPositionDialog dialog = new FilterPositionDialog(context, R.style.Dialog);
			// Inflated with no parent; setContentView at the end attaches it to the dialog.
			View layout = LayoutInflater.from(context).inflate(R.layout.filter_position_dialog, null);
			((TextView) layout.findViewById(R.id.dialogTitle)).setText(title);
			// 打开时的选中状态，取消时恢复
			final boolean[] oldStates = new boolean[positions.size()];
			// The snapshot is taken by index, so the list must keep its order and size while the
			// dialog is open, or the restore will touch the wrong items.
			for (int i = 0; i < oldStates.length; i++) {
				oldStates[i] = positions.get(i).isSelected();
			}
			// The adapter reads the same PositionItem objects, so notifyDataSetChanged after a
			// toggle redraws the cells from their flags.
			final FilterPositionAdapter adapter = new FilterPositionAdapter(context, positions);
			GridView positionGridView = (GridView) layout.findViewById(R.id.positionGridView);
			positionGridView.setAdapter(adapter);
			// Without this click listener, taps do nothing, which is how read-only mode works.
			if (editable) {
				positionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						PositionItem item = positions.get(position);
						item.setSelected(!item.isSelected());
						adapter.notifyDataSetChanged();
					}
				});
			}
			// Runs on cancel() and on the back key while the dialog is cancelable, but not on
			// dismiss(), so closing through dismiss keeps the new flags.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					for (int i = 0; i < oldStates.length; i++) {
						positions.get(i).setSelected(oldStates[i]);
					}
				}
			});
			Button positiveButton = (Button) layout.findViewById(R.id.dialogPositiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requires a listener from setPositiveButton; the dialog stays open until that
					// listener closes it.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negativeButton = (Button) layout.findViewById(R.id.dialogNegativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() closes the dialog and also triggers the OnCancelListener that
					// restores the flags.
					dialog.cancel();
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
