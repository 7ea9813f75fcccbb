/*
 * Holds a pull-to-refresh list, its item list and adapter, and paging counters for activities that
 * load records page by page. initListView must run after the layout is set and after a subclass
 * has created adapter, since it gives the adapter a new empty list before attaching it to the
 * view.
 */
package com.elnevex.hxj.view;

import android.os.Bundle;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.view.custom.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity extends BaseActivity {

	protected RefreshListView listView;
	protected List<BaseItem> list;
	protected BaseListAdapter adapter;

	/**
	 * The paging fields start at page 1 with 10 records per page and nothing loaded. This class
	 * never updates them.
	 */
	protected int total = 0;// 总记录数
	protected int start = 0;// 开始加载记录
	protected int page = 1;// 当前页
	protected int limit = 10;// 每页几条
	protected int count = 0;// 已经加载的记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化列表
	 */
	protected void initListView() {
		listView = (RefreshListView) findViewById(R.id.listView);
		list = new ArrayList<BaseItem>();
		adapter.setList(list);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		listView.hidFootView();
	}

}
