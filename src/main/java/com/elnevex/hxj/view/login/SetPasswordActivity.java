/*
 * Lets the user choose a password for the phone number passed in the mobile extra. The click
 * listener validates both fields, posts a setPassword request and disables the submit button, and
 * the handler's onFinish enables it again. On a response code of 1, the password stored by
 * checkInput is written to UserPrefs and the screen closes.
 */
package com.elnevex.hxj.view.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.MyLog;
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
 * 设置密码
 */
public class SetPasswordActivity extends BaseActivity {
	
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private Button submitBtn;
	
	private String mobile;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password_activity);
		// Read once here and sent unchanged as the mobile parameter of every submit.
		mobile = getIntent().getStringExtra("mobile");
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		initTitle(getResources().getString(R.string.set_password));
		passwordEdit = (EditText)findViewById(R.id.passwordEdit);
		confirmPasswordEdit = (EditText)findViewById(R.id.confirmPasswordEdit);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					setPassword();
					// Disabled so repeated taps cannot post more requests while one is in flight.
					submitBtn.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * 校验输入
	 */
	private boolean checkInput() {
		// The rules match registration: the password must be non-empty, 6 to 12 characters long
		// and equal to the confirmation. The first failure shows a toast and returns false.
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		if (StringUtil.isEmpty(password)) {
			showToast(mContext, getStringById(R.string.password_cannot_null));
			return false;
		} else if (password.length() < 6 || password.length() > 12) {
			showToast(mContext, getStringById(R.string.input_password_length_remind));
			return false;
		}
		if (!password.equals(confirmPassword)) {
			showToast(mContext, getStringById(R.string.not_same_password));
			return false;
		}
		// Stored only after every check passes, so the success handler saves the value that was
		// validated.
		this.password = password;
		return true;
	}
	
	/**
	 * 设置密码
	 */
	private void setPassword() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "setPassword"));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", passwordEdit.getText().toString()));
		httpPostAsync(ActionConfigs.USER, params, setPasswordHandler);
	}
	
	/**
	 * 异步回调
	 */
	protected AsyncHttpResponseHandler setPasswordHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					// Only code 1 saves the password and closes the screen. Other codes and bad
					// statuses are only logged, and the user stays here to try again.
					if (jObject.optInt("code") == 1) { //成功
						showToast(mContext, getStringById(R.string.set_password_success));
						UserPrefs.setUserPwd(password); //保存密码
						finish();
					} else {
						MyLog.e("Error:" + jObject.optString("msg"));
					}
				} else {
					MyLog.e("Error:statusCode = " + statusCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        @Override
        public void onStart() {
        	if (!isFinishing()) {
        		startProgressDialog(mContext, getStringById(R.string.submit_data));
        	}
        }
        
        @Override
        public void onFinish() {
        	if (!isFinishing()) {
        		stopProgressDialog(mContext);
        	}
        	// Placed outside the isFinishing guard, so the button comes back after success or
        	// failure alike.
        	submitBtn.setEnabled(true);
        }
				
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (!isFinishing()) {
        		stopProgressDialog(mContext);
        	}
		}
	};
}
