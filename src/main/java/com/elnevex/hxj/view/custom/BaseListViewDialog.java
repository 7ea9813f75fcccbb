/*
 * Builds a dialog, in the tranaceDialog style, that shows a caller-supplied adapter in a ListView.
 * The Builder stores the adapter and item-click listener, and create inflates base_listview_dailog
 * and wires both into its dialogListView. Both values may be left unset: a null adapter gives an
 * empty list and a null listener makes taps do nothing.
 */
package com.elnevex.hxj.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnevex.hxj.R;

public class BaseListViewDialog extends Dialog{

	public BaseListViewDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BaseListViewDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public BaseListViewDialog(Context context) {
		super(context);
	}
	public static class Builder{
		private Context context;
		private BaseAdapter baseAdapter;
		private AdapterView.OnItemClickListener onItemClickListener;
		public Builder(Context context) {
			this.context = context;
		}
		/**
		 * 
		 * 设置ListView的适配器
		 * @param baseAdapter
		 * @return
		 */
		public Builder setListViewAdapter(BaseAdapter baseAdapter){
			this.baseAdapter = baseAdapter;
			return this ;
		}
		/**
		 * 设置监听器
		 * @param onItemClickListener
		 * @return
		 */
		public Builder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
			this.onItemClickListener = onItemClickListener;
			return this ;
		}
		/**
		 * Each call builds a new dialog from the same adapter and listener. Item clicks do not
		 * dismiss it, so the listener has to do that itself.
		 */
		public BaseListViewDialog create(){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final BaseListViewDialog dialog = new BaseListViewDialog(context,
					R.style.tranaceDialog);
			View layout = inflater.inflate(R.layout.base_listview_dailog, null);
			// The view is inflated with no root and so has no layout params until this call gives
			// it FILL_PARENT by WRAP_CONTENT.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView baseListView = (ListView) layout.findViewById(R.id.dialogListView);
			baseListView.setAdapter(baseAdapter);
			baseListView.setOnItemClickListener(onItemClickListener);
			// setContentView clears the content area and adds the same layout back with the params
			// it received from addContentView. Without the earlier call, getLayoutParams would
			// return null here.
			dialog.setContentView(layout, layout.getLayoutParams());
			return dialog ;
		}
		
	}
}
