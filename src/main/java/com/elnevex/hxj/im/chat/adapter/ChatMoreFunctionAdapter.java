/*
 * Adapter for one page of the chat function panel: page pageIndex shows up to
 * ChatActivity.FUNCTION_NUM entries of the shared functionList, starting at pageIndex times
 * FUNCTION_NUM.
 */
package com.elnevex.hxj.im.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.im.model.ChatMoreFunctionItem;
import com.elnevex.hxj.model.BaseItem;

import java.util.List;

/**
 * 功能面板的一页：functionList 中第 pageIndex 页的 ChatActivity.FUNCTION_NUM 个功能
 */
public class ChatMoreFunctionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BaseItem> functionList;
	private int start;

	public ChatMoreFunctionAdapter(Context context, List<BaseItem> functionList, int pageIndex) {
		mInflater = LayoutInflater.from(context);
		this.functionList = functionList;
		start = pageIndex * ChatActivity.FUNCTION_NUM;
	}

	@Override
	public int getCount() {
		// Clamped at both ends. With N per page and 10 entries where N is 8, page 0 shows 8, page
		// 1 shows 2, and page 2 shows 0 instead of a negative count.
		return Math.max(0, Math.min(ChatActivity.FUNCTION_NUM, functionList.size() - start));
	}

	@Override
	public Object getItem(int position) {
		// Positions are relative to the page, so start is added to index the full list.
		return functionList.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_function_item, parent, false);
		}
		// The list must hold ChatMoreFunctionItem entries; any other BaseItem fails this cast.
		ChatMoreFunctionItem item = (ChatMoreFunctionItem) getItem(position);
		((ImageView) convertView.findViewById(R.id.functionImg)).setImageResource(item.getFunctionIcon());
		((TextView) convertView.findViewById(R.id.functionNameText)).setText(item.getFunctionName());
		return convertView;
	}
}
