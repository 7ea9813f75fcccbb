/*
 * Lists the customer service agents and opens a chat with the one tapped. onCreate sets the layout
 * and calls initView, which creates the CustomerServiceAdapter, prepares the inherited list view
 * and posts a QUERY_CUSTOMER_SERVICE request. The response handler turns each entry of the reply's
 * "rows" array into a CustomerServiceItem in the inherited list that the adapter reads. A tap
 * sends the agent's id, name and avatar URL to ChatActivity.
 */
package com.elnevex.hxj.view.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.message.adapter.CustomerServiceAdapter;
import com.elnevex.hxj.view.message.model.CustomerServiceItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerServiceListActivity extends BaseListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_service_list_activity);		
		initView();		
	}
	
	private void initView(){
		initTitle(getString(R.string.customer_service));
		// The adapter exists before the request is sent, so the handler always has an adapter to
		// notify.
		adapter = new CustomerServiceAdapter(mContext);
		initListView();
		getCustomerServiceData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is not an agent, so agent k sits at position k+1: tapping position 3
				// opens list entry 2.
				if(position >0){
					CustomerServiceItem customerItem = (CustomerServiceItem) list.get(position-1);
					Intent customerIntent = new Intent();
					customerIntent.setClass(mContext,ChatActivity.class);
					customerIntent.putExtra("sendId",customerItem.getCustomerId());
					customerIntent.putExtra("sendName",customerItem.getCustomerName());
					customerIntent.putExtra("sendUrl",customerItem.getCustomerUrl());
					// Scene 0 rather than 1; the message center list draws scene 1 with the
					// group-project icon instead of the sender's avatar.
					customerIntent.putExtra("msgScene", 0);
					startActivity(customerIntent);
				}
			}
			
		});
	}
	/** 客服 */
	private void getCustomerServiceData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType","QUERY_CUSTOMER_SERVICE"));
		// Without a stored token the request still goes out, carrying the literal "notoken".
		if (StringUtil.isEmpty(UserPrefs.getToken())) {
			params.add(new BasicNameValuePair("token", "notoken"));
		} else {
			params.add(new BasicNameValuePair("token",UserPrefs.getToken()));
		}
		httpPostAsync(ActionConfigs.CUSTOMER_SERVICE_PERSON_URL, params,getCustomerServiceHandler);
	}

	private AsyncHttpResponseHandler getCustomerServiceHandler = new AsyncHttpResponseHandler() {
		// The start and finish callbacks check isFinishing, so the dialog and the list are left
		// alone once the activity is closing.
		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(R.string.get_data)); 
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
				// Ends the list view's refreshing state whether the request succeeded or failed.
				listView.onRefreshComplete();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// Only status 200 is parsed; any other success code or an empty body leaves the
				// list unchanged.
				if (statusCode == 200) {
					if (responseBody != null && responseBody.length > 0) {
						MyLog.i("result:" + new String(responseBody));
						JSONObject jsonObject = new JSONObject(new String(responseBody));						
						if (JsonUtils.isExistObj(jsonObject, "rows")) { // 判断是否存在
							JSONArray array = jsonObject.getJSONArray("rows");								
							int length = array.length();
							// Rows are appended without clearing, so a second successful reply
							// adds its agents after those already listed. The adapter is notified
							// only when the reply held at least one row.
							if(length>0){
								for (int i = 0; i < length; i++) {
									JSONObject obj = array.optJSONObject(i);
									CustomerServiceItem customerItem = new CustomerServiceItem(obj);
									list.add(customerItem);
								}
								adapter.notifyDataSetChanged();
							}
						
						}
					}
				}
			} catch (Exception e) {
				// A parse error is logged and shown; rows added before it remain in the list.
				MyLog.e("ERROR:" + e.getMessage());
				adapter.notifyDataSetChanged();
				showToast(mContext, getStringById(R.string.get_data_failure));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("Error：" + statusCode + "===" + error.getMessage());
			// Failure is always logged, but the failure notice is shown only while the activity is
			// still open.
			if (!isFinishing()) {
				httpFail(mContext);			
			}
		}
	};
}
