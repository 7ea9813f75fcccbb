/*
 * Runs phone-number registration. The form is checked locally, then either a send-code request or
 * a register request is posted asynchronously, and each has its own response handler. Getting a
 * code also starts a 60-step countdown, driven by a Handler that reposts a message to itself each
 * second and shares the count field with the click listener and onDestroy. Tapping the agreement
 * text asks the server for the agreement URL and opens it in a web view. A successful registration
 * stores the returned token, opens the login screen with the phone number and finishes with
 * RESULT_OK.
 */
package com.elnevex.hxj.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.RegexUtil;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.home.ui.MyWebViewActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
	
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private EditText codeEdit;
	private Button getCodeBtn;
	private Button registerBtn;
	private ImageView readDealImg;
	private TextView dealContentText;
	
	/**
	 * Seconds left before the send-code button is enabled again. It is reset to 60 on each send
	 * and lowered by one on each handler message.
	 */
	private int count = 60;
	/**
	 * Text shown after the remaining seconds on the send-code button. It is loaded in onCreate,
	 * after initView.
	 */
	private String retrySend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
		retrySend = getStringById(R.string.retry_send);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		initTitle(getResources().getString(R.string.register));
		accountEdit = (EditText)findViewById(R.id.accountEdit);
		passwordEdit = (EditText)findViewById(R.id.passwordEdit);
		confirmPasswordEdit = (EditText)findViewById(R.id.confirmPasswordEdit);
		codeEdit = (EditText)findViewById(R.id.codeEdit);
		getCodeBtn = (Button)findViewById(R.id.getCodeBtn);
		registerBtn = (Button)findViewById(R.id.registerBtn);
		
		readDealImg = (ImageView)findViewById(R.id.readDealImg);
		dealContentText = (TextView)findViewById(R.id.dealContentText);
		// The agreement toggle starts selected, so the agreement check in checkInput passes until
		// the user deselects it.
		readDealImg.setSelected(true);
		readDealImg.setOnClickListener(listener);
		registerBtn.setOnClickListener(listener);
		getCodeBtn.setOnClickListener(listener);
		dealContentText.setOnClickListener(listener);
	}
	
	/**
	 * 事件响应
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.getCodeBtn:
				// Passing false runs only the phone, password and agreement checks, so the code
				// field need not be filled to request a code.
				if (checkInput(false)) { //获取验证码
					getCode();
					// The request is posted first, then the countdown restarts at 60 and the
					// button is disabled. The first tick arrives one second later, and a second
					// request cannot be sent until the handler counts down to zero, whatever the
					// server answers.
					count = 60;
					getCodeBtn.setText(count + retrySend);
					getCodeBtn.setEnabled(false);
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				break;
			case R.id.registerBtn:
				if (checkInput(true)) {
					register();
				}
				break;
			case R.id.readDealImg:
				// Flips the selected state that checkInput reads as agreement to the terms.
				readDealImg.setSelected(!v.isSelected());
				break;
			case R.id.dealContentText:
				getRealUrl();
				break;
			}
		}
	};
	
	/**
	 * 校验输入
	 */
	private boolean checkInput(boolean isRegister) {
		// Checks run in order and stop at the first failure with a toast: phone format, a
		// non-empty password of 6 to 12 characters, a matching confirmation, agreement selected
		// and, only when isRegister is true, a non-empty code. The phone is trimmed but the
		// password is not, so surrounding spaces count toward its length.
		String mobile = accountEdit.getText().toString().trim();
		if (!RegexUtil.isMobileNumber(mobile)) {
			showToast(mContext, getStringById(R.string.input_correct_phone));
			return false;
		}
		String password = passwordEdit.getText().toString();
		if (StringUtil.isEmpty(password)) {
			showToast(mContext, getStringById(R.string.input_password));
			return false;
		} else if (password.length() < 6 || password.length() > 12) {
			showToast(mContext, getStringById(R.string.input_password_length_remind));
			return false;
		}
		if (!password.equals(confirmPasswordEdit.getText().toString())) {
			showToast(mContext, getStringById(R.string.not_same_password));
			return false;
		}
		if (!readDealImg.isSelected()) {
			showToast(mContext, getStringById(R.string.not_agree_deal));
			return false;
		}
		// A code request ends here and returns true without reading the code field.
		if (!isRegister) {
			return true;
		}
		String code = codeEdit.getText().toString();
		if (StringUtil.isEmpty(code)) {
			showToast(mContext, getStringById(R.string.input_auth_code));
			return false;
		}
		return true;
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "sendCode"));
		params.add(new BasicNameValuePair("mobile", accountEdit.getText().toString().trim()));
		// The phone is trimmed the same way checkInput trimmed it, so the number sent is the one
		// that was validated.
		httpPostAsync(ActionConfigs.BASIC_DATA, params, getCodeHandler);
	}
	
	/**
	 * 注册
	 */
	private void register() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "register"));
		params.add(new BasicNameValuePair("mobile", accountEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("password", passwordEdit.getText().toString()));
		// The code is trimmed, but the password is sent exactly as typed, matching the length
		// check in checkInput.
		params.add(new BasicNameValuePair("valuecode", codeEdit.getText().toString().trim()));
		httpPostAsync(ActionConfigs.USER, params, registerHandler);
	}
	
	/**
	 * 获取用户协议
	 */
	private void getRealUrl() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getUserprotocol"));
		// No user input goes with this request; responseHandler opens the URL the server returns.
		httpPostAsync(ActionConfigs.BASIC_DATA, params, responseHandler);
	}
	
	private void enterWebView(String url,String title) {
		Intent intent = new Intent(this, MyWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * 获取验证码异步回调
	 */
	protected AsyncHttpResponseHandler getCodeHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// A non-200 status or an empty body is only logged. A JSON code of 1 means the
				// code was sent; any other value logs the server message.
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					if (jObject.optInt("code") == 1) { //成功
						showToast(mContext, getStringById(R.string.has_send_auth_code));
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
        	// The isFinishing guards keep the progress dialog from being shown or dismissed on an
        	// activity that is closing.
        	if (!isFinishing()) {
        		startProgressDialog(mContext, getStringById(R.string.submit_data));
        	}
        }
        
        @Override
        public void onFinish() {
        	if (!isFinishing()) {
        		stopProgressDialog(mContext);
        	}
        }
				
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (!isFinishing()) {
        		stopProgressDialog(mContext);
        	}
		}
	};
	
	/**
	 * 注册异步回调
	 */
	protected AsyncHttpResponseHandler registerHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					// On code 1 the token is saved before the login screen starts, and the
					// untrimmed phone text goes with it as the mobile extra. Then setResult and
					// finish close this screen. Any other code shows the server message after the
					// failure text.
					if (jObject.optInt("code") == 1) { //注册成功
						showToast(mContext, getStringById(R.string.register_success));
						String token = jObject.optString("token");
						UserPrefs.setToken(token);
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("mobile", accountEdit.getText().toString());
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					} else {
						MyLog.e("Error:" + jObject.optString("msg"));
						showToast(mContext, getStringById(R.string.register_failure) + ":" + jObject.optString("msg"));
					}
				} else {
					MyLog.i("hxj", "statusCode=" + statusCode);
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
        }
				
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (!isFinishing()) {
        		stopProgressDialog(mContext);
        	}
		}
	};
	
	/**
	 * 异步请求结果
	 */
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Only when a data object is present is its url opened, titled with the
					// agreement string. Without one, nothing visible happens beyond the progress
					// dialog closing.
					if (JsonUtils.isExistObj(obj, "data")) {
						JSONObject jsonObject = obj.getJSONObject("data");
						enterWebView(jsonObject.optString("url"), getStringById(R.string.hxj_deal_title));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
		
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
			}
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};
	
	/**
	 * Built with the Looper of the thread constructing the activity, so each tick runs on the UI
	 * thread and may update the button directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Each tick takes one second off. For example, from 60 the first tick shows 59 and
			// posts the next tick; the tick that reaches 0 enables the button and restores its
			// label without posting again.
			count--;
			if (count <= 0) {
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText(getStringById(R.string.get_auth_code));
			} else {
				handler.sendEmptyMessageDelayed(0, 1000);
				getCodeBtn.setText(count + retrySend);
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing for
			// a plain Handler.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing count and removing pending messages with what 0 stops the countdown from
		// touching the button after the activity is destroyed.
		count = 0;
		handler.removeMessages(0);
	}
}
