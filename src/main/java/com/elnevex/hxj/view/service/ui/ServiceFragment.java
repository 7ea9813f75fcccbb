/*
 * Presents the service tab as a grid of six entries and routes each tap to its screen. The icon
 * and label arrays are parallel and indexed by grid position, and the click switch uses those same
 * positions, so reordering one without the others mislabels entries. Entries 0, 2, 3 and 4 need a
 * logged-in session and otherwise show a login reminder. onActivityResult finishes the host
 * activity when a LOGIN request returns RESULT_OK.
 */
package com.elnevex.hxj.view.service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseListFragment;
import com.elnevex.hxj.view.message.ui.CustomerServiceListActivity;
import com.elnevex.hxj.view.service.adapter.ServiceAdapter;
import com.elnevex.hxj.view.service.community.ui.CommunityActivity;
import com.elnevex.hxj.view.service.complain.ComplainActivity;
import com.elnevex.hxj.view.service.repair.RepairActivity;
import com.elnevex.hxj.view.service.subscribe.SubscribeActivity;
import com.elnevex.hxj.view.service.team.ui.ProjectTeamActivity;

public class ServiceFragment extends BaseListFragment {
	private static final int LOGIN = 12;

	private GridView serviceGridView;

	/**
	 * Index i here pairs with nameId[i] and with case i in the click switch below.
	 */
	private int[] imgId = new int[] { R.drawable.ic_subscribe_fitment,
			R.drawable.ic_fitment_consult, R.drawable.ic_complain_suggest,
			R.drawable.ic_repairs, R.drawable.ic_project_team,
			R.drawable.ic_service_community };
	private int[] nameId = new int[] { R.string.subscribe_fitment,
			R.string.fitment_consult, R.string.complain, R.string.repairs,
			R.string.project_team, R.string.community };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached here because onCreate runs before onCreateView, so initGridView can use it for
		// the adapter and the consult intent.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View serviceView = inflater.inflate(R.layout.service_fragment,
				container, false);

		initView(serviceView);
		initGridView();

		return serviceView;
	}

	private void initView(View view) {
		initTitle(view, getResources().getString(R.string.service));
		titleLeftText.setVisibility(View.GONE);
		serviceGridView = (GridView) view.findViewById(R.id.serviceGridView);
	}

	private void initGridView() {
		adapter = new ServiceAdapter(mActivity, imgId, nameId);
		serviceGridView.setAdapter(adapter);
		serviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions beyond 5 match no case and do nothing.
				switch (position) {
				case 0:// 预约装修
					if (MyApplication.getInstance().isHasLogin()) {
						Intent intent = new Intent(getActivity(),
								SubscribeActivity.class);
						startActivity(intent);
					} else {
						showDialogRemindLogin(ServiceFragment.this);
					}
					break;

				case 1:// 装修咨询
					// This entry and the community entry at position 5 open without a login check.
					Intent customerIntent=new Intent();
					customerIntent.setClass(mActivity, CustomerServiceListActivity.class);
					startActivity(customerIntent);
					break;

				case 2:// 投诉建议
					if (MyApplication.getInstance().isHasLogin()) {
						Intent intent = new Intent(getActivity(),
								ComplainActivity.class);
						startActivity(intent);
					} else {
						showDialogRemindLogin(ServiceFragment.this);
					}
					break;

				case 3:// 维修申请
					if (MyApplication.getInstance().isHasLogin()) {
						Intent intent = new Intent(getActivity(),
								RepairActivity.class);
						startActivity(intent);
					} else {
						showDialogRemindLogin(ServiceFragment.this);
					}
					break;

				case 4:// 项目团队
					if (MyApplication.getInstance().isHasLogin()) {
						Intent intent = new Intent(getActivity(),
								ProjectTeamActivity.class);
						startActivity(intent);
					} else {
						showDialogRemindLogin(ServiceFragment.this);
					}
					break;

				case 5:// 微社区服务
					Intent intent = new Intent(getActivity(),
							CommunityActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes, such as a cancelled login, leave the fragment unchanged.
		if (resultCode == Activity.RESULT_OK) { // 返回成功
			switch (requestCode) {
			case LOGIN:
				MyLog.i("hxj", "登录界面返回响应");

				// Finishes the whole host activity, not just this fragment, after a successful
				// login.
				mActivity.finish();
				break;

			default:
				break;
			}
		}
	}
}
