/*
 * Shows the project team returned by the server and opens a worker page when a member row is
 * tapped. onCreate builds the title and adapter, lets the base class set up the list, attaches the
 * item listener and then requests the members once. The response handler parses rows into
 * ProjectMemberItem objects and appends them to the inherited list the adapter reads. A progress
 * dialog is shown while the request runs, unless the activity is finishing.
 */
package com.elnevex.hxj.view.service.team.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.my.serveorder.ui.RepairShifuActivity;
import com.elnevex.hxj.view.service.team.adapter.ProjectTeamAdapter;
import com.elnevex.hxj.view.service.team.model.ProjectMemberItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectTeamActivity extends BaseListActivity {
	private ImageView nullRemindImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_team_activity);

		initView();
		initListView();
		setOnClickListener();

		getData();
	}

	private void initView() {
		initTitle(getStringById(R.string.project_team));
		nullRemindImg = (ImageView) findViewById(R.id.nullRemindImg);

		adapter = new ProjectTeamAdapter(this);
	}

	private void setOnClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Position 0 is ignored and rows map to list index position - 1. For example,
				// tapping position 3 opens the member at index 2.
				if (position > 0) {
					Intent intent = new Intent(ProjectTeamActivity.this,
							RepairShifuActivity.class);
					intent.putExtra("workerid",
							((ProjectMemberItem) list.get(position - 1))
									.getId());
					startActivity(intent);
				}
			}
		});
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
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

			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			// A status other than 200, or an empty body, is dropped without a message. The dialog
			// is still closed in onFinish.
			if (statusCode == 200 && response != null && response.length > 0) {
				MyLog.i("hxj" + new String(response));

				try {
					JSONObject obj = new JSONObject(new String(response));
					if (JsonUtils.isExistObj(obj, "rows")) {
						JSONArray jsonArray = obj.optJSONArray("rows");
						// Without a total from the server, the count of rows in this response is
						// used. For example, 5 rows and no total gives 5.
						if (JsonUtils.isExistObj(obj, "total")) {
							total = obj.getInt("total");
						} else {
							total = jsonArray.length();
						}

						// Items are appended to what the list already holds. With zero rows the
						// empty-state image keeps its layout visibility and the adapter is not
						// notified.
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(new ProjectMemberItem(jsonArray
										.optJSONObject(i)));
							}

							nullRemindImg.setVisibility(View.GONE);

							adapter.notifyDataSetChanged();
						}
					} else {
						// A body without rows is treated as a server-side error, and its msg text
						// is shown.
						showToast(mContext, obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(mContext, getStringById(R.string.get_data_failure));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {

			MyLog.i("hxj", getStringById(R.string.get_data_failure));

			// Skips the failure handling once the activity is finishing, like the dialog guards
			// above.
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
	};

	private void getData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getCustomerTMList"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, responseHandler);
	}
}
