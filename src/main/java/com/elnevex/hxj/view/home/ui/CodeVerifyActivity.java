/*
 * Walks the user through verifying a phone number before a one-key booking is submitted. The phone
 * number, city and optional title come from the launching intent. Tapping the get-code button
 * posts a sendCode request and starts a 60-second countdown on a Handler. Tapping confirm posts
 * checkCode with the typed code; only when that reply has code 1 does submitData post the
 * oneKeyBooking order, and only a code 1 reply to that sets RESULT_OK and closes the screen.
 */
package com.elnevex.hxj.view.home.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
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
 * 验证码页面
 */
public class CodeVerifyActivity extends BaseActivity {
    private final static int ONE_STEP_SUB = 11;
    private Button getCodeBtn;
    private TextView phoneNumText;
    private EditText authCodeEdit;
    private TextView confirmText;
    private String mobile;
    private String title;
    /**
     * Seconds left before the get-code button is enabled again; reset to 60 on each tap and
     * counted down by the handler.
     */
    private int count = 60;
    /**
     * Suffix shown after the remaining seconds on the get-code button, so 59 shows as "59" plus
     * this text.
     */
    private String retrySend;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.code_verify_activity);
        // Any of these extras may be absent; mobile and city are then sent as they are, and a
        // missing title falls back to the auth_code string in initView.
        mobile = getIntent().getStringExtra("phoneNum");
        title = getIntent().getStringExtra("title");
        city = getIntent().getStringExtra("city");
        retrySend = getStringById(R.string.retry_send);

        initView();
        setTextChangeListener();
    }

    /**
     * Keeps the confirm button's enabled state and background in step with the code field, so
     * confirm is usable only while something is typed.
     */
    private void setTextChangeListener() {
        authCodeEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Whitespace-only input still counts as non-empty here, which is why checkCode
                // trims the text and checks it again.
                if (TextUtils.isEmpty(s)) {
                    confirmText.setEnabled(false);
                    confirmText.setBackground(getResources().getDrawable(R.drawable.shape_gray_unenble_bg));
                } else {
                    confirmText.setEnabled(true);
                    confirmText.setBackground(getResources().getDrawable(R.drawable.btn_orange_selector));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {

        // StringUtil.isEmpty decides whether the intent title is used or the default auth_code
        // title is shown.
        if (StringUtil.isEmpty(title)) {
            initTitle(getResources().getString(R.string.auth_code));
        } else {
            initTitle(title);
        }

        phoneNumText = (TextView) findViewById(R.id.phoneNumText);

        authCodeEdit = (EditText) findViewById(R.id.authCodeEdit);
        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        confirmText = (TextView) findViewById(R.id.confirmText);
        // Confirm starts disabled because the code field starts empty and the watcher only fires
        // on later edits.
        confirmText.setEnabled(false);
        confirmText.setBackground(getResources().getDrawable(
                R.drawable.shape_gray_unenble_bg));
        // Both buttons share one listener, which tells them apart by view id.
        confirmText.setOnClickListener(listener);
        getCodeBtn.setOnClickListener(listener);

        // 显示手机号
        phoneNumText.setText(mobile);

    }

    /**
     * 提交一键预约
     * 
     * params：mobile手机号,cityName城市
     * */
    private void submitData() {
        // Second request of the confirm flow, sent only from checkCodeHandler after the code has
        // been accepted; it books with the same mobile and the city from the intent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "oneKeyBooking"));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("cityName", city));
        httpPostAsync(ActionConfigs.ORDER, params, submitHandler);
    }

    /**
     * Handles the booking reply; a result code of 1 is the only case that returns RESULT_OK to the
     * caller and finishes the activity.
     */
    private AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
            // The isFinishing checks keep the progress dialog from being shown or dismissed for an
            // activity that is already closing.
            if (!isFinishing()) {
                startProgressDialog(mContext, getResources().getString(R.string.get_data));
            }
        }

        @Override
        public void onFinish() {
            if (!isFinishing()) {
                stopProgressDialog(mContext);
            }
            // Confirm is enabled again whatever the outcome, so the user can retry after a failure
            // or an unexpected code.
            confirmText.setEnabled(true);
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

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {

            try {

                // Only a 200 reply with a non-empty body is parsed; anything else is logged and
                // leaves the user on the screen without a message.
                if (statusCode == 200 && responseBody != null
                        && responseBody.length > 0) {
                    MyLog.i("hxj" + new String(responseBody));

                    JSONObject obj = new JSONObject(new String(responseBody));
                    int resultCode = obj.optInt("code");
                    // Code 1 means booked, code 0 means refused and shows a toast, and any other
                    // value is only logged.
                    if (resultCode == 1) {
                        MyLog.i("hxj", getStringById(R.string.success));
                        setResult(RESULT_OK);
                        CodeVerifyActivity.this.finish();
                    } else if (resultCode == 0) {
                        MyLog.i("hxj", getStringById(R.string.failure));
                        showToast(mContext, getStringById(R.string.submit_failure));
                    } else {
                        MyLog.i("hxj", getStringById(R.string.exception));
                    }

                    // The server's msg is logged when JsonUtils.isExistObj finds it, in addition
                    // to the handling of the code above.
                    if (JsonUtils.isExistObj(obj, "msg")) {
                        MyLog.i("hxj", obj.optString("msg"));
                    }
                } else {

                    MyLog.i("hxj", "statusCode=" + statusCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Handles the code check; it does not finish the screen itself but hands over to submitData
     * when the server accepts the code.
     */
    protected AsyncHttpResponseHandler checkCodeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            try {
                if (statusCode == 200 && responseBody != null
                        && responseBody.length > 0) {
                    MyLog.i("responseBody:" + new String(responseBody));
                    JSONObject jObject = new JSONObject(new String(responseBody));
                    // Any code other than 1, including a missing one that optInt reads as 0,
                    // counts as a rejected code and shows check_failure.
                    if (jObject.optInt("code") == 1) {

                        // Runs inside onSuccess, so the booking request is started before this
                        // handler's onFinish runs.
                        submitData();
                    } else {

                        MyLog.e("Error:" + jObject.optString("msg"));
                        showToast(mContext, getStringById(R.string.check_failure));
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
            // Confirm is enabled again when the check ends, whether it succeeded or failed,
            // undoing the disable done in the click listener.
            confirmText.setEnabled(true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error) {
            if (!isFinishing()) {
                stopProgressDialog(mContext);
            }
            confirmText.setEnabled(true);
        }
    };
    /**
     * Handles the send-code reply; it only toasts on success and does not touch the countdown,
     * which the click already started.
     */
    protected AsyncHttpResponseHandler getCodeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] responseBody) {
            try {
                if (statusCode == 200 && responseBody != null
                        && responseBody.length > 0) {
                    MyLog.i("responseBody:" + new String(responseBody));
                    JSONObject jObject = new JSONObject(new String(responseBody));
                    // A reply without code 1 is only logged, so the user sees no message and must
                    // wait for the countdown to retry.
                    if (jObject.optInt("code") == 1) {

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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                Throwable error) {
            if (!isFinishing()) {
                stopProgressDialog(mContext);
            }
        }
    };

    /**
     * 验证验证码
     * 
     * params：mobile手机号,valuecode验证码
     * */
    private void checkCode() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "checkCode"));
        params.add(new BasicNameValuePair("mobile", mobile));
        // The typed code is trimmed before use, so leading or trailing spaces are not sent as part
        // of valuecode.
        String authCode = authCodeEdit.getText().toString().trim();
        // This catches input the watcher let through, such as spaces only, and tells the user to
        // enter a code.
        if (StringUtil.isEmpty(authCode)) {
            showToast(mContext, getStringById(R.string.input_auth_code));
            confirmText.setEnabled(true);
        } else {
            params.add(new BasicNameValuePair("valuecode", authCode));

            httpPostAsync(ActionConfigs.BASIC_DATA, params, checkCodeHandler);
        }

    }

    /**
     * 获取验证码
     * 
     * params：mobile手机号
     * */
    private void getCode() {
        // First request of the flow: asks the server to send a code to the intent's mobile number.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "sendCode"));
        params.add(new BasicNameValuePair("mobile", mobile));
        httpPostAsync(ActionConfigs.BASIC_DATA, params, getCodeHandler);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.confirmText:
                // Disabled on the click so the check is not sent twice while it is running;
                // checkCode enables it again when it sends nothing.
                confirmText.setEnabled(false);
                checkCode();
                break;
            case R.id.getCodeBtn:
                getCode();
                // The countdown is started as soon as the request is posted, without waiting for
                // the reply, so a failed send still locks the button for 60 seconds.
                count = 60;
                getCodeBtn.setText(count + retrySend);
                getCodeBtn.setEnabled(false);
                // Schedules the first tick one second later; each tick then schedules the next
                // until count reaches zero.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            }
        }
    };

    /**
     * Ticks once a second on the main thread: each message lowers count by one and either
     * schedules the next tick and shows the new number, or restores the button once count reaches
     * zero.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            count--;
            // Starting from 60, the first tick shows 59 and the sixtieth tick brings count to 0,
            // so the button comes back after about 60 seconds.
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
        // Removing pending messages stops further ticks from updating views of an activity that
        // has been destroyed.
        count = 0;
        handler.removeMessages(0);
    }
}
