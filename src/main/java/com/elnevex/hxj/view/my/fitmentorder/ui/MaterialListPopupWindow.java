/*
 * Shows a list of strings in a focusable popup dropped below an anchor view. Tapping a row passes
 * its position to the registered listener and then closes the popup. The layout is inflated and
 * the adapter bound in the constructor, so the list shows the items given at construction. A
 * listener must be set before any row is tapped.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnevex.hxj.R;

import java.util.List;

public class MaterialListPopupWindow extends PopupWindow {
	
	private ListView listView;
		
	private List<String> items;
			
	private View view;
	
	private Context context;

	/**
	 * Sizes the popup to wrap its content in both directions.
	 */
	public MaterialListPopupWindow(Context context, List<String> items) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, items);         
    }
	
	private OnCallBackListListener listener;
	
	public void setOnCallBackListener(OnCallBackListListener listener) {
		this.listener = listener;
	}
	
	public MaterialListPopupWindow(Context context, int width, int height, List<String> items) {
		this.items = items;
		this.context = context;
		setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);		
        this.setWidth(width);
        this.setHeight(height);
        // A background drawable lets touches outside the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());		
		view = LayoutInflater.from(context).inflate(R.layout.material_list_popupwindow, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.popup_textview_layout, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position is an index into the items list; the listener runs before the popup
				// is dismissed.
				listener.onListener(position);
				dismiss();
			}
		});
        setContentView(view);
	}
	
	public void showPopup(View parent) {
		showAsDropDown(parent);
	}
	
	public interface OnCallBackListListener {
		public void onListener(int index);		
	}
}
