/*
 * Lists the user's group chats and opens a chat for the one tapped. The list is fetched from the
 * server each time the activity resumes and on pull-to-refresh. On a successful reply, the
 * projectGroup array under data is parsed into projectList, which is then copied into the adapter.
 * Row positions from the list view are offset by one, so the click handler subtracts one before
 * indexing projectList.
 */
package com.elnevex.hxj.im.groupchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.im.groupchat.adapter.GroupsListAdapter;
import com.elnevex.hxj.im.groupchat.model.GroupItem;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.PullDownLoadListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsListActivity extends BaseListActivity {
	public static final int ADD_GROUPS_PERSON = 1;
	public static final int INPUT_GROUPS_NAME = 2;
	/**
	 * Refilled on each successful reply. The adapter keeps its own copy, filled by setNoticeList,
	 * so changes here show only after that call.
	 */
	private List<GroupItem> projectList;
	private PullDownLoadListView projectListView;
	private GroupsListAdapter projectAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_list_activity);
		initTitle(getString(R.string.groups_list));
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate reloads the groups every time the screen comes
		// back to the front.
		getListData();
	}

	private void initView() {
		projectListView = (PullDownLoadListView) findViewById(R.id.projectListView);
		projectAdapter = new GroupsListAdapter(mContext);
		projectListView.setAdapter(projectAdapter);
		// 刷新直接从获取最新数据
		projectListView
				.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {
					@Override
					public void onRefresh() {
						getListData();
					}
				});
		projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// Position 0 is ignored, and position n maps to projectList index n - 1; tapping
			// position 3, for example, opens the group at index 2.
			if (position > 0) {
			GroupItem projectItem = projectList.get(position - 1);
			Intent chatIntent = new Intent();
			chatIntent.setClass(mContext, ChatActivity.class);
			// 项目群组ID
			chatIntent.putExtra("sendId", projectItem.getGroupId());
			// 项目名称
			chatIntent.putExtra("sendName", projectItem.getGroupName());
			chatIntent.putExtra("msgScene",1);
			startActivity(chatIntent);
			}
			}
		});
	}

	private void getListData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "QUERY_GROUP"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		this.httpPostAsync(ActionConfigs.GROUP_URL, params, getGroupListHandler);
	}
	
	private AsyncHttpResponseHandler getGroupListHandler = new AsyncHttpResponseHandler() {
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
				// onFinish runs after either a success or a failure, so the pull-down refresh
				// state always ends here while the activity is open.
				projectListView.onRefreshComplete();
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (statusCode == 200) {
				if (responseBody != null && responseBody.length > 0) {
					MyLog.i("result:" + new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						if (jsonObject.optInt("code") == 1) {
							// Created on the first successful reply; before that projectList is
							// null.
							if (projectList == null) {
								projectList = new ArrayList<GroupItem>();
							}
							if (projectList.size() > 0) {
								projectList.clear();
							}
							// Groups are read from data.projectGroup as a string holding a JSON
							// array. The array is parsed only when the key exists and its text is
							// not empty; otherwise projectList stays empty and the adapter is
							// cleared.
							JSONObject dataObj = jsonObject.optJSONObject("data");
							if(JsonUtils.isExistObj(dataObj, "projectGroup")){
								String projectData = dataObj.optString("projectGroup");
								if (!StringUtil.isEmpty(projectData)) {
									JSONArray projectArray = new JSONArray(projectData);
									if (projectArray != null) {
										int rowLength = projectArray.length();
										if (rowLength > 0) {
											for (int i = 0; i < rowLength; i++) {
												GroupItem groupItem = new GroupItem(projectArray.optJSONObject(i));
												projectList.add(groupItem);
											}
										}
									}
								}
							}
							// 同步适配器数据，列表为空时也要清除旧数据
							projectAdapter.setNoticeList(projectList);
							// setNoticeList already notifies when given a list, so this call
							// repeats the refresh.
							projectAdapter.notifyDataSetChanged();
							
							
						} else {
							// Any code other than 1 shows the submit_fail toast and leaves the
							// adapter's rows as they were.
							showToast(mContext, getString(R.string.submit_fail));
						}
					} catch (Exception e) {
						// Parse errors are printed only; the user sees no message.
						e.printStackTrace();
					}
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// The failure is logged, and httpFail is skipped once the activity is finishing.
			MyLog.i("Error：" + statusCode + "===" + error.getMessage());
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
	};
}
