/*
 * Fetches messages queued on the server for the logged-in user while offline, then tells the
 * server they were received. doInBackground only starts an asynchronous POST, and the handler
 * parses the JSON reply. It hands each row to the message resolver flagged as offline, and only
 * when at least one row was handled does it send a second POST acknowledging receipt. Both
 * requests go through httpPostAsync, which packs the name/value pairs into a JSON object, encrypts
 * it and sends it as the single "data" parameter.
 */
package com.elnevex.hxj.im.service;

import android.content.Context;
import android.os.AsyncTask;

import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.httpconn.AsyncHttp;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.ResolveMessageUtil;
import com.elnevex.hxj.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOfflineMessageTask extends AsyncTask<String, Integer, Integer> {
	
	private Context mContext;
	
	public GetOfflineMessageTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The POST is only queued here, so the task returns null before the reply arrives; the
		// handlers below run later.
		getOfflineMessage();
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}
	
	/**
	 * 开始获取离线消息
	 */
	private void getOfflineMessage() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both requests use the same URL, and operateType tells the server which operation is
		// meant (QUERY_OFFLINE_MSG here, UPDATE_OFFLINE_RECEIVED for the acknowledgment).
		params.add(new BasicNameValuePair("operateType",
				"QUERY_OFFLINE_MSG"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("receiveID", UserPrefs
				.getUserId()));
		httpPostAsync(ActionConfigs.GET_OFFLINE_MESSAGE, params,
				getOfflineMsgHandler);
	}

	// 获取离线消息的回调
	private AsyncHttpResponseHandler getOfflineMsgHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A non-200 status or a null or empty body is ignored, with no acknowledgment sent.
			if (statusCode == 200 && responseBody != null
					&& responseBody.length > 0) {
				MyLog.i("result:" + new String(responseBody));
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int resultCode = jsonObject.optInt("code");
					// Only code 1 with a "rows" entry is processed; any other code is ignored.
					if (resultCode == 1 && JsonUtils.isExistObj(jsonObject, "rows")) {
						JSONArray msgArray = jsonObject.optJSONArray("rows");
						int msgNum = msgArray.length();
						if (msgNum > 0) {
							for (int i = 0; i < msgNum; i++) {
								// Rows are resolved in the order the server lists them. An
								// exception from any row jumps to the catch below, so the
								// remaining rows and the acknowledgment are skipped.
								ResolveMessageUtil.resolveMessage(msgArray.getString(i), true);
							}
							// Reached only after every row was resolved, and only when the array
							// held at least one row.
							offlineMessageCallback();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("Error：" + statusCode + "===" + error.getMessage());
		}
	};
	/**
	 * 获取离线消息成功后，发送给后台
	 */
	private void offlineMessageCallback() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType",
				"UPDATE_OFFLINE_RECEIVED"));
		params.add(new BasicNameValuePair("token", UserPrefs
				.getToken()));
		params.add(new BasicNameValuePair("receiveID", UserPrefs
				.getUserId()));
		httpPostAsync(ActionConfigs.GET_OFFLINE_MESSAGE, params,
				offlineMsgCallbackHandler);
	}

	// 离线消息已接收通知的回调
	private AsyncHttpResponseHandler offlineMsgCallbackHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode == 200 && responseBody != null
					&& responseBody.length > 0) {
				MyLog.i("result:" + new String(responseBody));
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// 返回码目前不处理
					jsonObject.optInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("Error：" + statusCode + "===" + error.getMessage());
		}
	};
	
	
	/**
	 * Example: operateType=QUERY_OFFLINE_MSG, token=t and receiveID=u become
	 * {"operateType":"QUERY_OFFLINE_MSG","token":"t","receiveID":"u"} before encryption, while the
	 * log shows the token as ***. A repeated name overwrites the earlier value in the JSON object.
	 */
	private void httpPostAsync(String url, List<NameValuePair> paramsList,
			AsyncHttpResponseHandler responseHandler) {
		MyLog.i("hxj", "httpPostAsync url:" + url);
		RequestParams params = new RequestParams();
		JSONObject paramObject = new JSONObject();
		for (int i = 0; i < paramsList.size(); i++) {
			NameValuePair mNameValuePair = paramsList.get(i);
			// token不写入日志
			String logValue = "token".equals(mNameValuePair.getName()) ? "***" : mNameValuePair.getValue();
			MyLog.i("hxj", mNameValuePair.getName() + "--------" + logValue);
			try {
				// A pair the JSON object rejects is logged and left out, and the rest are still
				// sent.
				paramObject.put(mNameValuePair.getName(), mNameValuePair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		params.put("data", StringUtil.getEncryptedData(paramObject.toString()));
		AsyncHttp.getInstance().post(url, params, responseHandler);
	}

}
