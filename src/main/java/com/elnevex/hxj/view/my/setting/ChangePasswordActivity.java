/*
 * Lets the signed-in user change their password. A submit click runs checkInput, and only when it
 * passes does setPassword post the new password with the stored token and mobile number. The
 * response handler saves the accepted password to UserPrefs after the server answers with code 1.
 * The button stays disabled from submit until the handler's onFinish.
 */
package com.elnevex.hxj.view.my.setting;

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
 *  修改密码
 */
public class ChangePasswordActivity extends BaseActivity{
	private EditText oldPasswordEdit;	//旧密码
	private EditText passwordEdit;		//新密码
	private EditText confirmPasswordEdit;//确认密码
	private Button submitBtn;
	/**
	 * New password accepted by checkInput, kept so the success handler can store it locally once
	 * the server confirms.
	 */
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		initView();
	}
	
	private void initView() {
		initTitle(getResources().getString(R.string.set_password));
		oldPasswordEdit = (EditText) findViewById(R.id.oldPasswordEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirmPasswordEdit);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkInput()) {
					setPassword();
					submitBtn.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure with a single toast. The old password
	 * must equal the stored one, and the new one must be non-empty, 6 to 12 characters long and
	 * equal to the confirmation. Returns true only when all pass.
	 */
	private boolean checkInput() {
		String oldPassword = oldPasswordEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		if(!UserPrefs.getUserPwd().equals(oldPassword)) {
			showToast(mContext, getStringById(R.string.old_password_error));
		}
		else if(StringUtil.isEmpty(password)) {
			showToast(mContext, getStringById(R.string.password_cannot_null));
		}
		else if(password.length() < 6 || password.length() > 12) {
			showToast(mContext, getStringById(R.string.input_password_length_remind));
		}
		else if(!password.equals(confirmPassword)) {
			showToast(mContext, getStringById(R.string.not_same_password));
		}
		else {
			// The local variable shadows the field, so this.password is needed to keep the value.
			this.password = password;
			return true;
		}
		
		return false;
	}
	
	private void setPassword() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "setPassword"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("mobile", UserPrefs.getUserMobile()));
		params.add(new BasicNameValuePair("password", passwordEdit.getText().toString()));
		httpPostAsync(ActionConfigs.USER, params, setPasswordHandler);
	}
	
	protected AsyncHttpResponseHandler setPasswordHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			MyLog.i("responseBody:" + new String(responseBody));
			try {
				// Only a 200 status with a non-empty body whose code is 1 counts as success;
				// anything else is only logged, and the screen stays open.
				if(statusCode == 200 && responseBody != null && responseBody.length > 0) {
					final JSONObject jObject = new JSONObject(new String(responseBody));
					int code = jObject.optInt("code");
					if(code == 1) {
						showToast(mContext, getStringById(R.string.set_password_success));
						// Updated only after the server confirms, so later old-password checks
						// compare against the new value.
						UserPrefs.setUserPwd(password);
						finish();
					}
					else {
						MyLog.e("Error:" + jObject.optString("msg"));
					}
				}
				else {
					MyLog.e("Error:statusCode = " + statusCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
			if(!isFinishing()) {
				startProgressDialog(mContext, getStringById(R.string.submit_data));
			}
		}

		@Override
		public void onFinish() {
			if(!isFinishing()) {
				stopProgressDialog(mContext);
			}
			// Runs whether the request succeeded or failed, undoing the disable done after submit.
			submitBtn.setEnabled(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if(!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}
	};
}
