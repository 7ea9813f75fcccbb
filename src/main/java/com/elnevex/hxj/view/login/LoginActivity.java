/*
 * Logs a user in by mobile number and password, in two chained requests to ActionConfigs.USER.
 * loginBtn runs checkData and then login, which posts checkUser. A reply with code 1 saves the
 * token, account and password in UserPrefs, marks the application as logged in and calls
 * getUserInfo with the token. A second code 1 reply stores a User built from its data and runs
 * LoginTask. The screen also links to password recovery, registration (opened for a result that
 * closes this screen when OK) and guest entry to MainActivity.
 */
package com.elnevex.hxj.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.service.LoginTask;
import com.elnevex.hxj.model.User;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText accountEdit;
	private EditText passwordEdit;
	private TextView forgetPasswordText;
	private TextView touristEnterText;
	private Button loginBtn;
	private Button registerBtn;
	/**
	 * Initially the "mobile" extra; login overwrites it with the trimmed account text, which
	 * loginHandler then saves.
	 */
	private String mobile;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer instance's reference is kept.
	 */
	public static LoginActivity loginActivity;
	/**
	 * Set in login and read by loginHandler; checkData's local of the same name does not touch it.
	 */
	private String password;

	/**
	 * Expects JSON with integer "code"; on 1 the token is read from the "data" object. If "data"
	 * is absent, optJSONObject gives null, and the resulting NullPointerException is caught below,
	 * so nothing is saved.
	 */
	protected AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {	
		
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// the body carries the session token, so it is not logged
			MyLog.i("login response received, statusCode:" + statusCode);
			try {
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if (resultCode == 1) {
						String token = jObject.optJSONObject("data").optString("token");
						UserPrefs.setToken(token);
						UserPrefs.setUserAccount(mobile);
						UserPrefs.setUserPwd(password);
						// Credentials and the login flag are stored here, before the profile
						// request, so they remain set whatever that request returns.
						MyApplication.getInstance().setHasLogin(true);
						getUserInfo(token);
					} else {
						MyLog.e("登录Error:" +jObject.optString("msg"));
						showToast(mContext, getStringById(R.string.login_failure)+":"+jObject.optString("msg"));
					}
				} else {
					MyLog.e("Error:statusCode = " + statusCode );
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onStart() {
			if(!isFinishing())
			startProgressDialog(mContext, getStringById(R.string.logining));
		}

		public void onFinish() {
			if(!isFinishing())
			stopProgressDialog(mContext);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Only the failure case shows httpFail; the dialog itself is closed by onFinish.
			if(!isFinishing())
			httpFail(mContext);
		}

	};
	
	/**
	 * Second step of login: on code 1 the "data" object becomes the stored User before LoginTask
	 * runs; other codes show a toast and leave the earlier saved token in place.
	 */
	protected AsyncHttpResponseHandler getUserInfoHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if (resultCode == 1) {
						JSONObject infoObj = jObject.optJSONObject("data");
						UserPrefs.setUser(new User(infoObj));
						// LoginTask is given mContext and run with an empty argument array.
						LoginTask connectSocketTask = new LoginTask(mContext);
						connectSocketTask.execute(new String[0]);
					} else {
						MyLog.e("Error:" +jObject.optString("msg"));
						showToast(mContext, "获取用户信息失败:"+jObject.optString("msg"));
					}
				} else {
					MyLog.e("Error:失败:statusCode="+statusCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			startProgressDialog(mContext, getStringById(R.string.logining));
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if(!isFinishing())
			stopProgressDialog(mContext);
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		loginActivity = this;
		mobile = getIntent().getStringExtra("mobile");
		initView();
	}
	private void initView() {
		initTitle(getResources().getString(R.string.login));
		accountEdit = (EditText) findViewById(R.id.accountEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		forgetPasswordText = (TextView) findViewById(R.id.forgetPasswordText);
		touristEnterText = (TextView) findViewById(R.id.touristEnterText);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		forgetPasswordText.setOnClickListener(listener);
		touristEnterText.setOnClickListener(listener);
		loginBtn.setOnClickListener(listener);
		registerBtn.setOnClickListener(listener);
		// The "mobile" extra takes precedence; otherwise the account last saved to UserPrefs is
		// shown.
		if (!StringUtil.isEmpty(mobile))
			accountEdit.setText(mobile);
		else
			accountEdit.setText(UserPrefs.getUserAccount());
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forgetPasswordText:
				Intent findPasswordIntent = new Intent(LoginActivity.this,FindPasswordActivity.class);
				// Passes the trimmed account text, which FindPasswordActivity reads as its "phone"
				// extra to prefill its field.
				findPasswordIntent.putExtra("phone", accountEdit.getText().toString().trim());
				startActivity(findPasswordIntent);
				break;
			case R.id.touristEnterText:
				Intent mainIntent = new Intent(LoginActivity.this,MainActivity.class);
				startActivity(mainIntent);
				// RESULT_OK is set before finishing so a caller that opened this screen for a
				// result is told that the user went on.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.loginBtn:
				if(checkData()){
					login();
				}
				break;
			case R.id.registerBtn:
				Intent registerIntent = new Intent(LoginActivity.this,RegisterActivity.class);
				// Request code 0 is not checked in onActivityResult; any OK result closes this
				// screen.
				startActivityForResult(registerIntent, 0);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only checks that both fields are non-empty after trimming; the number's format is not
	 * checked here. The locals hide the fields, which stay unchanged.
	 */
	private boolean checkData(){
		String account = "";
		String password = "";
		account = accountEdit.getText().toString().trim();
		if(StringUtil.isEmpty(account)){
			showToast(mContext, getStringById(R.string.input_phone_number));
			return false;
		}
		password = passwordEdit.getText().toString().trim();
		if(StringUtil.isEmpty(password)){
			showToast(mContext, getStringById(R.string.input_password));
			return false;
		}
		
		return true;
	}
	 
	/**
	 * Re-reads both inputs so the mobile and password fields hold exactly what was sent, which
	 * loginHandler later saves.
	 */
	private void login(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType","checkUser"));
		mobile = accountEdit.getText().toString().trim();
		params.add(new BasicNameValuePair("mobile",mobile));
		password = passwordEdit.getText().toString().trim();
		params.add(new BasicNameValuePair("password",password));
		httpPostAsync(ActionConfigs.USER,params,loginHandler);
	}
	
	
	private void getUserInfo(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType","getSimpleUserInfo"));
		params.add(new BasicNameValuePair("token",token));
		httpPostAsync(ActionConfigs.USER, params, getUserInfoHandler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, closes the login screen.
		if(resultCode == RESULT_OK)
			finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loginActivity == this)
			loginActivity = null;
	}
	
}
