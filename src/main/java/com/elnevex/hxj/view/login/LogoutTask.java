/*
 * Tells the server to drop this device's session as an AsyncTask whose background step posts
 * cancelDevice with the saved token to ActionConfigs.BASIC_DATA. The reply is only logged, and the
 * task's result is always null. httpPostAsync packs the name-value pairs into one JSON object,
 * passes its text through StringUtil.getEncryptedData and sends that as the single "data" form
 * field through the AsyncHttp instance.
 */
package com.elnevex.hxj.view.login;

import android.os.AsyncTask;

import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.httpconn.AsyncHttp;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTask extends AsyncTask<String, Integer, Integer> {


	@Override
	protected Integer doInBackground(String... params) {
		
		// logoutAccount only hands the request to AsyncHttp; the reply reaches logoutHandler and
		// is not returned here.
		logoutAccount();
			

		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {

		super.onPostExecute(result);
	}

	/**
	 * A code 1 reply is logged as success; other codes are ignored, and unparsable bodies only
	 * print a stack trace.
	 */
	private AsyncHttpResponseHandler logoutHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
		}
		
		public void onFinish() {
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("result:" + new String(responseBody));
				try {
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if (resultCode == 1) {
						MyLog.i("logout success");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("Error："+statusCode+"==="+error.getMessage());
		}
		
	};
	
	private void logoutAccount(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "cancelDevice"));
		params.add(new BasicNameValuePair("token",UserPrefs.getToken()));
		httpPostAsync(ActionConfigs.BASIC_DATA,params,logoutHandler);
	}
	
	/**
	 * Builds the body from the pairs in order; e.g. operateType=cancelDevice and token=<token>
	 * become {"operateType":"cancelDevice","token":"<token>"} before encoding. A repeated name
	 * keeps only its last value, since JSONObject.put replaces.
	 */
	private void httpPostAsync(String url, List<NameValuePair> paramsList, AsyncHttpResponseHandler handler){
		MyLog.i("hxj","httpPostAsync url:" + url);
		RequestParams params = new RequestParams();
		JSONObject paramObject = new JSONObject();
		for(int i = 0; i < paramsList.size(); i++){
			NameValuePair mNameValuePair = paramsList.get(i);
			// only the parameter name is logged; values may hold the session token
			MyLog.i("hxj",mNameValuePair.getName()+"--------");
			try {
				// With org.json, a null value removes the key rather than adding it, so a missing
				// token sends no token field.
				paramObject.put(mNameValuePair.getName(), mNameValuePair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("data", StringUtil.getEncryptedData(paramObject.toString()));
		AsyncHttp.getInstance().post(url, params, handler);
	}
}
