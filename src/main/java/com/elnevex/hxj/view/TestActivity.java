/*
 * A list screen on top of BaseListActivity that uses its inherited paging state (start, limit,
 * total, count), list, adapter and listView. getListData posts a page request, and responseHandler
 * merges the returned rows into list. A top refresh reloads from position 0, a bottom refresh
 * continues after the rows already received. A separate submitData request shows a toast chosen by
 * the server's result code.
 */
package com.elnevex.hxj.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.my.serveorder.model.ServeOrderItem;
import com.elnevex.hxj.view.my.serveorder.ui.ServeOrderDetailActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void loading() {
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		// Sends a sendCode request with the stored token and a fixed mobile number; the reply goes
		// to submitHandler.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "sendCode"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("mobile", "13000000000"));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, submitHandler);
	}

	private AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				// Non-200 or empty bodies are only logged; no toast is shown in that case.
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("hxj" + new String(responseBody));
					JSONObject obj = new JSONObject(new String(responseBody));
					int resultCode = obj.optInt("code");
					// Code 1 shows the success toast, 0 shows the failure toast with the server's
					// msg, and any other value, including a missing code read as 0 by optInt,
					// falls into those two or the generic exception toast.
					if(resultCode == 1){
						MyLog.i("hxj",getStringById(R.string.success));
								showToast(mContext,
										getStringById(R.string.submit_success));
					}else if(resultCode == 0){
						MyLog.i("hxj",getStringById(R.string.failure));
						showToast(mContext,
								getStringById(R.string.submit_failure)+":"+obj.optString("msg"));
					}else {
						MyLog.i("hxj",getStringById(R.string.exception));
						showToast(mContext,
								getStringById(R.string.exception));
					}
					// The msg field is logged whenever present, whatever the result code.
					if (JsonUtils.isExistObj(obj, "msg")) {
						MyLog.i("hxj",obj.optString("msg"));
					}
				}else{
					MyLog.i("hxj","statusCode="+statusCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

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
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
	};

	/**
	 * 获取列表数据
	 */
	private void getListData() {
		// Page parameters come from the inherited fields: startpos is the offset, length the page
		// size, and the last known total is sent back to the server.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getCousmerOrder"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("ordertype", String.valueOf(1)));
		params.add(new BasicNameValuePair("startpos", String.valueOf(start)));
		params.add(new BasicNameValuePair("length", String.valueOf(limit)));
		params.add(new BasicNameValuePair("total", String.valueOf(total)));
		httpPostAsync(ActionConfigs.ORDER, params, responseHandler);
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Without a "rows" key the body is ignored, and list, count and the adapter
					// stay unchanged.
					if (JsonUtils.isExistObj(obj, "rows")) {
						JSONArray array = obj.getJSONArray("rows");
						if (JsonUtils.isExistObj(obj, "total")) {
							// total is updated only when the reply carries it, otherwise the
							// previous value is kept.
							total = obj.getInt("total");
						}
						// count is this page's size, and the bottom-refresh listener adds it to
						// start. For example, start 0 with 10 rows returned gives a next start of
						// 10.
						count = array.length();
						if (list == null) {
							list = new ArrayList<>();
						} else if (start == 0) {
							list.clear();
						}
						if (array.length() > 0) {
							ServeOrderItem orderItem;
							for (int i = 0; i < array.length(); i++) {
								orderItem = new ServeOrderItem(
										array.optJSONObject(i));
								list.add(orderItem);
							}
						}
						// Runs even for an empty page, so a cleared list is shown as empty.
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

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
				// Ends the pull-to-refresh state together with the progress dialog, but only while
				// the activity is not finishing.
				listView.onRefreshComplete();
			}
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
	};

	protected void setListViewListener() {
		listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {
			@Override
			public void onRefresh() {
				start = 0;
				getListData();
			}
		});
		listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {
			@Override
			public void onRefresh() {
				// Relies on count from the last successful page; if no page has loaded yet, start
				// moves by whatever count still holds.
				start += count;
				getListData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and positions shift by one: position 1 opens list index 0.
				if (position > 0) {
					Intent intent = new Intent(mContext,
							ServeOrderDetailActivity.class);
					ServeOrderItem item = (ServeOrderItem) list.get(position - 1);
					// The detail screen gets the order id and state as extras named "orderid" and
					// "orderstate".
					intent.putExtra("orderid", item.getOrderid());
					intent.putExtra("orderstate", item.getOrderstate());
					startActivity(intent);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
