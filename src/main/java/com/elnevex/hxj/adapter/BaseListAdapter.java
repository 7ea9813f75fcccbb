/*
 * Base for list adapters backed by a List<BaseItem> that is supplied after construction;
 * subclasses only add getView and read rows through list.
 */
package com.elnevex.hxj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.elnevex.hxj.model.BaseItem;

import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<BaseItem> list;

	public BaseListAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * The list is held by reference; callers must call notifyDataSetChanged after changing it.
	 */
	public void setList(List<BaseItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before setList is
		// called.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
