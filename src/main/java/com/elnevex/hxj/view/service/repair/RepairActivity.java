/*
 * Screen for filing a repair request. The user picks a city and area and types an address, both
 * through activities started for a result, then types the repair text. On confirm, checkData
 * checks the three inputs in order and submitData posts them with the user's token as an
 * "addNewServiceOrder" operation. The response handler manages the progress dialog and the confirm
 * button, and closes the screen when the server reports code 1. onActivityResult also forwards
 * photo, album and preview results to AddPictureHelper.
 */
package com.elnevex.hxj.view.service.repair;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoadd.util.AddPictureHelper;
import com.elnevex.hxj.view.custom.ScrollEditText;
import com.elnevex.hxj.view.home.cityarea.ui.CityAreaSelectedActivity;
import com.elnevex.hxj.view.my.ui.InputContentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报修
 */
public class RepairActivity extends BaseActivity {

	private RelativeLayout addressRtLayout, cityAreaRtLayout;
	private TextView addressText, cityAreaText;
	private LinearLayout mainLayout;
	private ScrollEditText contentEdit;
	private Button confirmBtn;
	private AddPictureHelper addPicHelper;
	/**
	 * Request codes that let onActivityResult tell the address and city results apart from the
	 * picture helper's codes.
	 */
	private static final int INPUT_ADDRESS = 10, SELECTED_CITY = 11;
	/**
	 * Both are null until a city selection returns RESULT_OK; checkData blocks submission before
	 * then, because the area label still shows its placeholder.
	 */
	private String cityName, areaName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_activity);

		initView();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		initTitle(getResources().getString(R.string.repairs));
		// The helper is given this activity; its camera, album and preview results come back
		// through onActivityResult below.
		addPicHelper = new AddPictureHelper(this);
		addressRtLayout = (RelativeLayout) findViewById(R.id.addressRtLayout);
		cityAreaRtLayout = (RelativeLayout) findViewById(R.id.cityAreaRtLayout);
		cityAreaText = (TextView) findViewById(R.id.cityAreaText);
		addressText = (TextView) findViewById(R.id.addressText);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		contentEdit = (ScrollEditText) findViewById(R.id.contentEdit);

		addressRtLayout.setOnClickListener(listener);
		mainLayout.setOnClickListener(listener);
		cityAreaRtLayout.setOnClickListener(listener);
		confirmBtn.setOnClickListener(listener);
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "addNewServiceOrder"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		// cityName and areaName are sent separately, although the label shows them joined.
		params.add(new BasicNameValuePair("city", cityName));
		params.add(new BasicNameValuePair("zone", areaName));
		params.add(new BasicNameValuePair("repairContent", contentEdit.getText().toString().trim()));
		params.add(new BasicNameValuePair("address", addressText.getText().toString().trim()));
		httpPostAsync(ActionConfigs.ORDER, params, responseHandler, true);
	}

	/**
	 * 提交校验
	 * 
	 * @return
	 */
	private boolean checkData() {
		boolean flag = false;

		// The label still equal to its placeholder string means no city or area has been chosen
		// yet.
		if (cityAreaText.getText().toString().equals(getStringById(R.string.selected_area))) {
			showToast(mContext, getStringById(R.string.selected_area));
		} else {
			String address = addressText.getText().toString().trim();
			// The address view starts with a placeholder prompt, so both empty text and the prompt
			// itself count as missing.
			if (TextUtils.isEmpty(address) || address.equals(getStringById(R.string.input_address))) {
				showToast(mContext, getStringById(R.string.input_address));
			} else {
				if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
					showToast(mContext, getStringById(R.string.input_repair_content));
				} else {
					flag = true;
				}
			}
		}

		return flag;
	}

	/**
	 * 点击空白处，edit失去焦点
	 */
	private void setEditLoseFocus() {
		// 点击空白处，edit失去焦点
		mainLayout.setFocusable(true);
		// Making the container focusable in touch mode lets it take focus away from the edit box
		// when blank space is tapped.
		mainLayout.setFocusableInTouchMode(true);
		mainLayout.requestFocus();
	}

	/**
	 * 点击事件监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addressRtLayout:// 地址输入
				Intent inputAddress = new Intent(mContext, InputContentActivity.class);
				String content = addressText.getText().toString();
				// The placeholder is not passed as text to edit, so the input screen opens empty
				// on first use.
				if (!content.equals(getResources().getString(R.string.input_address))) {
					inputAddress.putExtra("editStr", content);
				}

				inputAddress.putExtra("title", getResources().getString(R.string.input_address));
				startActivityForResult(inputAddress, INPUT_ADDRESS);
				break;
			case R.id.cityAreaRtLayout:// 小区选择
				Intent selectedCity = new Intent(RepairActivity.this,
						CityAreaSelectedActivity.class);
				startActivityForResult(selectedCity, SELECTED_CITY);
				break;
			case R.id.confirmBtn:// 提交数据
				if (checkData()) {
					submitData();
					// Disabled right after posting to block a second submit while the request is
					// in flight; onFinish enables it again.
					confirmBtn.setEnabled(false);
				}
				break;

			default:
				break;
			}

			// Runs after every click, including confirm, so the edit box always loses focus.
			setEditLoseFocus();
		}
	};

	/**
	 * 提交数据回调函数
	 */
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Only a non-empty body with status 200 is parsed; other successes are ignored and
			// leave the screen as it is.
			if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtils.isExistObj(obj, "code")) {
						// The dialog is closed here as well as in onFinish, because finish() may
						// run first and onFinish skips the dialog while finishing.
						stopProgressDialog(mContext);
						// Code 1 closes the screen, code 0 reports a failed submit, and any other
						// value is shown as an exception; a body without "code" shows nothing.
						if (obj.optInt("code") == 1) {// 成功
							MyLog.i("hxj", getStringById(R.string.success));
							showToast(mContext, getStringById(R.string.submit_success));
							finish();
						} else if (obj.optInt("code") == 0) {// 失败
							MyLog.i("hxj", getStringById(R.string.failure));
							showToast(mContext, getStringById(R.string.submit_failure));
						} else {// 异常
							MyLog.i("hxj", getStringById(R.string.exception));
							showToast(mContext, getStringById(R.string.exception));
						}
					}
					// "msg" is only logged, never shown to the user.
					if (JsonUtils.isExistObj(obj, "msg")) {
						MyLog.i("hxj", obj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			// The finishing check keeps the failure dialog from being shown on a screen that is
			// closing.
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
			// Enabled whatever the outcome, so a failed or rejected submit can be retried.
			confirmBtn.setEnabled(true);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INPUT_ADDRESS:// 地址输入
			if (resultCode == RESULT_OK) {
				// InputContentActivity returns the typed address under the "content" extra.
				String content = data.getStringExtra("content");
				addressText.setText(content);
			}
			break;
		case SELECTED_CITY:// 选择城市
			if (resultCode == RESULT_OK) {
				cityName = data.getStringExtra("city");
				areaName = data.getStringExtra("area");
				// The parts are joined with no separator, e.g. city "A" and area "B" show as "AB".
				cityAreaText.setText(cityName + areaName);
			}
			break;
		case AddPictureHelper.PHOTOGRAPH:// 拍照
			if (resultCode == RESULT_OK) {
				addPicHelper.resultFortakePhoto();
			}
			break;
		case AddPictureHelper.ALBUM:// 相册
			if (resultCode == RESULT_OK) {
				addPicHelper.resultForAlbum();
			}
			break;
		// The preview result refreshes the picture list whatever the resultCode, unlike the other
		// picture cases.
		case AddPictureHelper.PREVIEW:// 修改图片
			addPicHelper.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
