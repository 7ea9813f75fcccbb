/*
 * Asks the server to send a verification code to the entered mobile number, then submits the
 * number and code for checking, and on a reply with code 1 opens SetPasswordActivity with that
 * number and closes itself. Both requests post to ActionConfigs.BASIC_DATA through httpPostAsync,
 * told apart by their operateType field. The get-code button is disabled when a send starts. A
 * successful send starts a Handler countdown that relabels the button once per second and
 * re-enables it at zero, while a failed send re-enables it at once. onDestroy cancels any pending
 * tick.
 */
package com.elnevex.hxj.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.RegexUtil;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 找回密码界面
 * */
public class FindPasswordActivity extends BaseActivity{
	private EditText inputPhoneNumEdit;
	private EditText authCodeEdit;
	private Button nextBtn;
	private Button getCodeBtn;
	/**
	 * Starts as the "phone" extra, is replaced by the trimmed input in checkCode (even if that
	 * input then fails validation), and is passed on as the "mobile" extra.
	 */
	private String mobile;
	/**
	 * Seconds left before another code can be requested; reset to 60 on each successful send and
	 * lowered by one on each Handler tick.
	 */
	private int count = 60;
	/**
	 * Label suffix after the seconds count, loaded in onCreate; it is only read after a send reply
	 * arrives.
	 */
	private String retrySend;
	
	/**
	 * Handles the reply to checkCode: the body must be JSON whose integer "code" is 1 for the code
	 * to be accepted; any other code shows the server's "msg".
	 */
	protected AsyncHttpResponseHandler checkCodeHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if (resultCode == 1) {
						Intent intent = new Intent(FindPasswordActivity.this, SetPasswordActivity.class);
						intent.putExtra("mobile", mobile);
						startActivity(intent);
						// Finishing removes this screen, so going back from SetPasswordActivity
						// does not land here again.
						finish();
					} else {
						MyLog.e("Error:" +jObject.optString("msg"));
						showToast(mContext, getStringById(R.string.check_failure)+":"+jObject.optString("msg"));
					}
				} else {
					MyLog.e("Error:statusCode = " + statusCode );
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		@Override
		public void onFinish() {
			if(!isFinishing()) 
			stopProgressDialog(mContext);
			// onFinish runs after both success and failure, so nextBtn, disabled in checkCode, is
			// re-enabled however the request ends.
			nextBtn.setEnabled(true);
		}
		
		@Override
		public void onStart() {
			if(!isFinishing())
			startProgressDialog(mContext, getStringById(R.string.submit_data));
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if(!isFinishing())
				stopProgressDialog(mContext);
		}

	};
	
	/**
	 * Handles the reply to getCode; apart from the path that starts the countdown, each path here
	 * re-enables getCodeBtn so the user can retry.
	 */
	protected AsyncHttpResponseHandler getCodeHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if (resultCode == 1) {
						showToast(mContext, getStringById(R.string.has_send_auth_code));
						count = 60;
						// The first label is shown at once, e.g. 60 plus the suffix, and the first
						// tick a second later shows 59.
						getCodeBtn.setText(count + retrySend);
						// Message what 0 is the one onDestroy removes.
						handler.sendEmptyMessageDelayed(0, 1000);
					} else {
						showToast(mContext,jObject.optString("msg"));
						MyLog.e("Error:" +jObject.optString("msg"));
						getCodeBtn.setEnabled(true);
					}
				} else {
					MyLog.e("Error:statusCode = " + statusCode );
					getCodeBtn.setEnabled(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
				getCodeBtn.setEnabled(true);
			}

		}
		
		@Override
		public void onFinish() {
			if(!isFinishing())
			stopProgressDialog(mContext);
		}
		
		@Override
		public void onStart() {
			if(!isFinishing())
			startProgressDialog(mContext, getStringById(R.string.submit_data));
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if(!isFinishing())
			stopProgressDialog(mContext);
			getCodeBtn.setEnabled(true);
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_activity);
		// LoginActivity's forgot-password link fills this extra from its account field.
		mobile = getIntent().getStringExtra("phone");
		initView();
		retrySend = getStringById(R.string.retry_send);
	}
	
	private void initView(){
		initTitle(getResources().getString(R.string.find_password));
		inputPhoneNumEdit = (EditText)findViewById(R.id.inputPhoneNumEdit);
		inputPhoneNumEdit.setText(mobile);
		authCodeEdit = (EditText)findViewById(R.id.authCodeEdit);
		nextBtn = (Button)findViewById(R.id.nextBtn);
		getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
		nextBtn.setOnClickListener(listener);
		getCodeBtn.setOnClickListener(listener);
	}
	
	/**
	 * Checks the number with RegexUtil.isMobileNumber and requires a non-empty code, returning
	 * early with a toast on either failure; only then posts and locks nextBtn.
	 */
	private void checkCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "checkCode"));
		mobile = inputPhoneNumEdit.getText().toString().trim();
		if (!RegexUtil.isMobileNumber(mobile)) {
			showToast(mContext, getStringById(R.string.input_correct_phone));
			return;
		}
		params.add(new BasicNameValuePair("mobile",mobile));
		String authCode = authCodeEdit.getText().toString().trim();
		if(StringUtil.isEmpty(authCode)){
			showToast(mContext, getStringById(R.string.input_auth_code));
			return;
		}
		params.add(new BasicNameValuePair("valuecode",authCode));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, checkCodeHandler);
		// Locked only after a valid request was sent, so a validation toast leaves the button
		// usable.
		nextBtn.setEnabled(false);
	}

	/**
	 * Does no validation itself; the click listener runs checkInput first.
	 */
	private void getCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "sendCode"));
		params.add(new BasicNameValuePair("comeFrom", "1"));
		params.add(new BasicNameValuePair("mobile",inputPhoneNumEdit.getText().toString().trim()));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, getCodeHandler);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nextBtn:
				checkCode();
				break;
			case R.id.getCodeBtn:
				if (checkInput() ){
					getCode();
					// Blocks repeat sends while the request is pending; the reply handler or the
					// countdown re-enables it.
					getCodeBtn.setEnabled(false);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 检查输入
	 */
	private boolean checkInput() {
		boolean result = true;
		// A local that hides the mobile field, so checking input leaves the field unchanged.
		String mobile = inputPhoneNumEdit.getText().toString().trim();
		if(!RegexUtil.isMobileNumber(mobile)) {
			result = false;
			showToast(mContext, getStringById(R.string.input_correct_phone));
		}
		return result;
	}
	
	/**
	 * Each tick lowers count and, while it stays positive, schedules the next tick. Trace:
	 * starting from 60, ticks show 59 down to 1, and the sixtieth tick reaches 0, restoring the
	 * button's text and enabling it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			count--;
			if (count > 0) {
				handler.sendEmptyMessageDelayed(0, 1000);
				getCodeBtn.setText(count + retrySend);
			} else {
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText(getStringById(R.string.get_auth_code));
			}
			return false;
		}
	});
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing count and removing pending messages stops ticks from touching the button after
		// the screen is gone.
		count = 0;
		handler.removeMessages(0);
	}
}
