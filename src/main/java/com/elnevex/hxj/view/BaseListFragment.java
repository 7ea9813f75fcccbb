/*
 * Base for fragment list screens. initListView binds the RefreshListView with id listView to the
 * subclass's adapter over a new list. Guest users are sent to LoginActivity after confirming a
 * two-button prompt.
 */
package com.elnevex.hxj.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带列表的Fragment基类，分页参数start、total与BaseListActivity相同
 */
public abstract class BaseListFragment extends BaseFragment {
	// 登录界面的请求码，子类在onActivityResult中处理
	private static final int LOGIN = 12;

	protected RefreshListView listView;
	protected List<BaseItem> list;
	protected BaseListAdapter adapter;

	protected int total = 0;// 总记录数
	protected int start = 0;// 开始加载记录

	/**
	 * 初始化列表，子类须先创建adapter
	 */
	protected void initListView(View view) {
		listView = (RefreshListView) view.findViewById(R.id.listView);
		list = new ArrayList<BaseItem>();
		// The adapter gets this same list object, so items later added to list are what it shows
		// once notified. Calling initListView again replaces both the list and the adapter's
		// reference.
		adapter.setList(list);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		listView.hidFootView();
	}

	/**
	 * 提示游客先登录，确定后进入登录界面
	 */
	protected void showDialogRemindLogin(final Fragment fragment) {
		// The remind-login text is the message and the title falls back to the prompt resource.
		// Confirm dismisses the dialog and then opens login, and cancel only dismisses it.
		OpenDialog.getInstance().showTwoBtnListenerDialog(fragment.getActivity(),
				fragment.getString(R.string.remind_login), fragment.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						enterLogin(fragment);
					}
				}, fragment.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	protected void enterLogin(Fragment fragment) {
		// Starting the activity from the fragment sends the result with request code LOGIN (12)
		// back to that fragment's onActivityResult.
		fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), LOGIN);
	}
}
