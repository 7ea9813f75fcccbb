/*
 * Shows the members of one group in a grid and lets the user leave the group. onCreate reads the
 * group id from the intent, then requests the member list. On a successful reply the shared
 * memberList is refilled, handed to the adapter, and the adapter is attached to the grid. Tapping
 * a member opens a detail screen for that member. The exit button asks for confirmation and posts
 * a quit request; once the server accepts, it deletes the group's local info, chat history and
 * notices, sets result code 3 and closes.
 */
package com.elnevex.hxj.im.groupchat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.groupchat.adapter.GroupsMemberAdapter;
import com.elnevex.hxj.im.groupchat.model.GroupsMemberItem;
import com.elnevex.hxj.im.manager.GroupInfoManager;
import com.elnevex.hxj.im.manager.MessageManager;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.my.serveorder.ui.RepairShifuActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsInfoActivity extends BaseListActivity {
	private String groupId;
	private GroupsMemberAdapter memberAdapter;
	/**
	 * Member ids from the last successful reply, in the same order as memberList.
	 */
	private JSONArray selectMemberId;
	/**
	 * The same list object is passed to memberAdapter, so positions in the click handler match
	 * what the grid shows.
	 */
	private List<GroupsMemberItem> memberList;
	private GridView memberGridView;
	private Button memberExitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_info_activity);
		// initView must run first because it sets groupId, which getMemberData sends.
		initView();
		getMemberData();
	}

	private void initView() {
		initTitle(getString(R.string.group_info));
		// The group id arrives under the extra key userId.
		groupId = getIntent().getStringExtra("userId");
		memberGridView = (GridView) findViewById(R.id.memberGridView);
		memberExitBtn = (Button) findViewById(R.id.memberExitBtn);
		memberExitBtn.setOnClickListener(onClickListener);
		if (memberList == null) {
			memberList = new ArrayList<GroupsMemberItem>();
		}
		if (memberList.size() > 0) {
			memberList.clear();
		}
		// Created here but attached to the grid only in getGroupMemberHandler.onSuccess, so the
		// grid stays empty until the first reply succeeds.
		memberAdapter = new GroupsMemberAdapter(mContext);
		memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// memberList is the adapter's own list, so the grid position indexes it directly.
				GroupsMemberItem memberItem = memberList.get(position);
				Intent memberInfoIntent = new Intent();
				memberInfoIntent.setClass(mContext, RepairShifuActivity.class);
				// The member id and name go out as the extras workerid and title.
				memberInfoIntent.putExtra("workerid", memberItem.getMemberId());
				memberInfoIntent.putExtra("title", memberItem.getMemberName());
				startActivity(memberInfoIntent);
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.memberExitBtn:
				exitGroup();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 获取数据
	 */
	private void getMemberData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "QUERY_GROUP_MEMBER"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		// The member query sends the id under the key groupID.
		params.add(new BasicNameValuePair("groupID", groupId));
		this.httpPostAsync(ActionConfigs.GROUP_URL, params, getGroupMemberHandler);
	}
	/**
	 * 退出群组
	 */
	private void exitGroupHttp() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "QUIT_GROUP"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		// The quit request sends the id under the lower-case key groupid, unlike the member query.
		params.add(new BasicNameValuePair("groupid", groupId));
		this.httpPostAsync(ActionConfigs.GROUP_URL, params, exitGroupHandler);
	}
	
	private void exitGroup() {
		// The quit request is sent only from the confirm button; cancel only dismisses the dialog.
		OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
				getString(R.string.exit_group_msg), getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitGroupHttp();
						dialog.dismiss();
					}
				}, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

	}

	private AsyncHttpResponseHandler getGroupMemberHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			// The isFinishing checks keep the progress dialog from being shown or dismissed on an
			// activity that is closing.
			if (!isFinishing()) {
				startProgressDialog(mContext,
						getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Only a 200 status with a non-empty body is parsed; anything else ends with no
			// message, apart from onFinish closing the dialog.
			if (statusCode == 200) {
				if (responseBody != null && responseBody.length > 0) {
					MyLog.i("result:" + new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// A code of 1 means success; any other code shows the submit_fail toast
						// and leaves the grid unchanged.
						if (jsonObject.optInt("code") == 1) {
							if (memberList == null) {
								memberList = new ArrayList<GroupsMemberItem>();
							}
							if (memberList.size() > 0) {
								memberList.clear();
							}
							// Rebuilt from scratch on each success so it mirrors the new member
							// list.
							selectMemberId = new JSONArray();
							JSONArray memberArray = jsonObject.optJSONArray("rows");
							if (memberArray.length() > 0) {
								for (int i = 0; i < memberArray.length(); i++) {
									GroupsMemberItem memberItem = new GroupsMemberItem(memberArray.getJSONObject(i));
									selectMemberId.put(memberItem.getMemberId());
									memberList.add(memberItem);
								}
							}
							memberAdapter.setMemberList(memberList);
							// Setting the adapter on each success is what first attaches it; the
							// notify call then redraws with the refilled list.
							memberGridView.setAdapter(memberAdapter);
							memberAdapter.notifyDataSetChanged();
						} else {
							showToast(mContext, getString(R.string.submit_fail));
						}
					} catch (Exception e) {
						// JSON errors are printed and do not reach the user.
						e.printStackTrace();
					}
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Failures are logged, and httpFail runs only while the activity is still open.
			MyLog.i("Error：" + statusCode + "===" + error.getMessage());
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
	};
	private AsyncHttpResponseHandler exitGroupHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext,
						getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode == 200) {
				if (responseBody != null && responseBody.length > 0) {
					MyLog.i("result:" + new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// Local cleanup happens only after the server confirms the quit, so a
						// rejected request keeps the stored history.
						if (jsonObject.optInt("code") == 1) {
							// 退出群组删除本地消息
							GroupInfoManager.getInstance(mContext).delGroupInfo(groupId);
							MessageManager.getInstance(mContext).delChatHisWithSb(groupId);
							NoticeManager.getInstance(mContext).delNoticeHisWithSb(groupId);
							// Result code 3 is set before finish, so it is delivered to the
							// activity that started this one for a result.
							setResult(3);
							finish();
						} else {
							showToast(mContext, getString(R.string.submit_fail));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("Error：" + statusCode + "===" + error.getMessage());
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
	};
}
