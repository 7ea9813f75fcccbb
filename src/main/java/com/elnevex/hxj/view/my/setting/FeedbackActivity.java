/*
 * Collects free-text feedback and posts it, with the stored token, to the complaint endpoint. A
 * submit click trims the text and calls submitData only if it is non-empty. The response handler
 * disables the button and shows a progress dialog while the request runs, re-enables the button
 * when it ends, and closes the screen only when the server replies with code 1.
 */
package com.elnevex.hxj.view.my.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈界面
 * 
 */
public class FeedbackActivity extends BaseActivity {
	private EditText feedbackEdit;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initTitle(getString(R.string.feedback));
		initView();
	}

	private void initView() {
		feedbackEdit = (EditText) findViewById(R.id.feedbackEdit);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(onClickListener);
	}

	private void submitData(String feedback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "saveFeedback"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("feedback", feedback));
		httpPostAsync(ActionConfigs.COMPLAINT, params, feedbackHandler);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submitBtn:
				// The emptiness check and the sent text both use the trimmed string, so
				// surrounding spaces are never posted.
				String feedback = feedbackEdit.getText().toString().trim();
				if (StringUtil.isEmpty(feedback)) {
					showToast(mContext, getString(R.string.please_input_feedback));
				} else {
					submitData(feedback);
				}
				break;
			default:
				break;
			}
		}
	};

	private AsyncHttpResponseHandler feedbackHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("hxj" + (new String(responseBody)));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The dialog is stopped here only when the body has a code entry; onFinish
					// stops it again regardless.
					if (JsonUtils.isExistObj(obj, "code")) {
						stopProgressDialog(mContext);
						// Any code other than 1 keeps the screen open with the text intact, so the
						// user can resubmit.
						if (obj.optInt("code") == 1) {
							showToast(mContext, getString(R.string.submit_success));
							FeedbackActivity.this.finish();
						}

					}
					// The server message is only logged, not shown to the user.
					if (JsonUtils.isExistObj(obj, "msg")) {
						MyLog.i("hxj", obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.submit_failure));
			// Guarded so no failure UI is shown for an activity that is already closing.
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			// Disabled at request start and re-enabled in onFinish, which follows both success and
			// failure, blocking further taps while a request is pending.
			submitBtn.setEnabled(false);
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(R.string.submit_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
			submitBtn.setEnabled(true);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};

}
