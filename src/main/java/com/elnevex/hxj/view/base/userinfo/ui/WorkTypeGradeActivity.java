/*
 * Shows the current user's work-type grades, or another user's when a "userId" extra is passed, in
 * a list filled from one server request. onCreate sets the layout, adapter and title, reads the
 * extra, prepares the list view and then calls getMyGrade. That method posts operateType, token
 * and an optional userid to the user action. The handler turns each element of the "rows" array
 * into a WorkTypeGradeItem and appends it to the inherited list. It shows a progress dialog from
 * start to finish of the request unless the activity is finishing.
 */
package com.elnevex.hxj.view.base.userinfo.ui;

import android.os.Bundle;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.base.userinfo.adapter.WorkTypeGradeAdapter;
import com.elnevex.hxj.view.base.userinfo.item.WorkTypeGradeItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的工种等级
 * 
 */
public class WorkTypeGradeActivity extends BaseListActivity {
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_type_grade_activity);
		mContext = this;
		adapter = new WorkTypeGradeAdapter(mContext);
		initTitle(getResources().getString(R.string.work_type_grade));
		// Null when the activity was started without the extra, and getMyGrade then omits the
		// userid parameter.
		userId = getIntent().getStringExtra("userId");
		initListView();
		getMyGrade();

	}

	private void getMyGrade() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getMyGrade"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		//判断是否是查看自己的数据
		if(!StringUtil.isEmpty(userId))
		{
			// An empty string counts as absent, so the request then carries only the operate type
			// and token.
			params.add(new BasicNameValuePair("userid", userId));
		}
		httpPostAsync(ActionConfigs.USER, params, getMyGradeHandler);

	}

	AsyncHttpResponseHandler getMyGradeHandler = new AsyncHttpResponseHandler() {
		public void onStart() {
			// The isFinishing checks keep the handler from opening or closing dialogs on an
			// activity that is already closing.
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(
						R.string.get_data));
			}
		};

		public void onSuccess(int statusCode,
				org.apache.http.Header[] headers, byte[] responseBody) {
			// A non-200 status or an empty body is dropped with no message, and the list keeps its
			// current rows.
			if (statusCode != 200 || responseBody == null
					|| responseBody.length <= 0) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(new String(responseBody));
				MyLog.i("hbyz", new String(responseBody));

				// optJSONArray gives null when "rows" is missing or not an array, and the loop
				// condition then ends at once. Rows are appended rather than replacing existing
				// entries, so a second successful call would list them twice.
				JSONArray rows = obj.optJSONArray("rows");
				for (int i = 0; rows != null && i < rows.length(); i++) {
					WorkTypeGradeItem item = new WorkTypeGradeItem(
							rows.getJSONObject(i));
					list.add(item);
				}
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		};

		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		};

		public void onFailure(int statusCode,
				org.apache.http.Header[] headers, byte[] responseBody,
				Throwable error) {
			if (!isFinishing()) {
				httpFail(mContext);
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
