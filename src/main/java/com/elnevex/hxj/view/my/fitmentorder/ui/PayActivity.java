/*
 * Lets the user pay one stage of a work order by Alipay, by WeChat Pay or by recording an offline
 * payment. onCreate reads the order data from the launching Intent before it fills the labels. The
 * confirm button acts on whichever checkbox image is selected. The Alipay and WeChat paths first
 * post to the server to get signed parameters and then hand them to the SDK; the offline path only
 * posts a status. Payment results reach the static mHandler, and each success sets RESULT_OK and
 * finishes the activity.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.pay.alipay.PayResult;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.view.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 * 
 */
public class PayActivity extends BaseActivity {
	// 支付宝参数
	private static final int ALI_SDK_PAY_FLAG = 1;
	/**
	 * The message code for the Alipay account check; its obj is the Boolean returned by
	 * checkAccountIfExist.
	 */
	private static final int ALI_SDK_CHECK_FLAG = 2;
	/**
	 * 微信支付结果回传常量
	 */
	public static final int WXPAY_RESULT = 110;

	/**
	 * This handler is public and static, so code outside the activity can post to it. It is
	 * replaced each time initHanlder runs, and it handles ALI_SDK_PAY_FLAG, ALI_SDK_CHECK_FLAG and
	 * WXPAY_RESULT.
	 */
	public static Handler mHandler;

	/** 支付宝支付布局 */
	private RelativeLayout alipayRtLayout;
	/** 微信支付布局 */
	private RelativeLayout wechatPayRtLayout;
	/** 线下支付布局 */
	private RelativeLayout offlinePayRtLayout;
	/** 支付宝支付选中 */
	private ImageView alipayCheckBoxImg;
	/** 微信支付单选框 */
	private ImageView wechatPayCheckBoxImg;
	/** 线下支付选中 */
	private ImageView offlineCheckBoxImg;
	/** 支付按钮 */
	private Button payConfirmBtn;
	/** 支付项目 */
	private TextView payProjectText;
	/** 支付金额 */
	private TextView payAmountText;
	/** 实付金额 */
	private TextView actualPayAmountText;

	/** 付款阶段，0:装修定金，1：第一次预算付款，2：第二次装修付款，3：实际费用付款 */
	private int paySection = 0;
	/** 金额 */
	private double amount = 0.01;
	/** 工单Id */
	private String orderId;
	/**
	 * Sent as "paymentid" in every server request this activity makes.
	 */
	private String payId;
	/** 工单类型 */
	private String orderType;

	// 微信
	private IWXAPI api;

	/**
	 * initData must run before initView because the labels use paySection, amount and orderType
	 * read from the Intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		initData();
		initView();
	}

	private void initView() {
		initTitle(getResources().getString(R.string.pay));

		alipayRtLayout = (RelativeLayout) findViewById(R.id.alipayRtLayout);
		wechatPayRtLayout = (RelativeLayout) findViewById(R.id.wechatPayRtLayout);
		offlinePayRtLayout = (RelativeLayout) findViewById(R.id.offlinePayRtLayout);
		alipayCheckBoxImg = (ImageView) findViewById(R.id.alipayCheckBoxImg);
		wechatPayCheckBoxImg = (ImageView) findViewById(R.id.wechatPayCheckBoxImg);
		offlineCheckBoxImg = (ImageView) findViewById(R.id.offlineCheckBoxImg);
		payConfirmBtn = (Button) findViewById(R.id.payConfirmBtn);
		payProjectText = (TextView) findViewById(R.id.payProjectText);
		payAmountText = (TextView) findViewById(R.id.payAmountText);
		actualPayAmountText = (TextView) findViewById(R.id.actualPayAmountText);

		alipayRtLayout.setOnClickListener(listener);
		wechatPayRtLayout.setOnClickListener(listener);
		offlinePayRtLayout.setOnClickListener(listener);
		payConfirmBtn.setOnClickListener(listener);

		// 默认选中支付宝
		alipayRtLayout.setSelected(true);
		// The amount is shown with formatMicrometer followed by the unit string. A paySection
		// outside 0 to 3 leaves the purpose label as the layout set it.
		payAmountText.setText(MathFormat.formatMicrometer(amount) + getResources().getString(R.string.amount_unit));
		if (0 == paySection) {
			payProjectText.setText(getResources().getString(R.string.pay_purpose));
		} else if (1 == paySection) {
			payProjectText.setText(getResources().getString(R.string.pay_first));
		} else if (2 == paySection) {
			payProjectText.setText(getResources().getString(R.string.pay_last));
		} else if (3 == paySection) {
			payProjectText.setText(getResources().getString(R.string.pay_cost));
		}
		actualPayAmountText.setText(MathFormat.formatMicrometer(amount) + getResources().getString(R.string.amount_unit));

		// 隐藏线下支付
		if ("1".equals(orderType)) {
			// Orders of type "1" cannot be paid offline, so that option is hidden.
			offlinePayRtLayout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// 微信
		WXAPIFactory.createWXAPI(mContext, null).registerApp("YOUR_WECHAT_APP_ID");
		// This instance is used later both for the client-support check and for sending the
		// payment request.
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");

		initHanlder();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		paySection = intent.getIntExtra("paySection", 0);
		// If the Intent carries no "amount" extra, the amount becomes 0.0, replacing the field's
		// initial value.
		amount = intent.getDoubleExtra("amount", 0.0);
		payId = intent.getStringExtra("payId");
		orderType = intent.getStringExtra("orderType");
	}

	/**
	 * 初始化，支付宝，微信
	 */
	private void initHanlder() {
		// The handler is built on the UI thread, so handleMessage runs there even for messages
		// sent from the worker threads, which lets it show dialogs and call finish.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ALI_SDK_PAY_FLAG: {
					// msg.obj is the raw result string returned by PayTask.pay in aliPay.
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥
					// 做验签和支付宝交互
					payResult.getResult();// 同步返回需要验证的信息

					String resultStatus = payResult.getResultStatus();
					MyLog.i(payResult.getMemo());
					// 判断resultStatus为“9000”则代表 支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 支付成功
						showToast(PayActivity.this, mContext.getString(R.string.pay_success));
						// 回传支付成功
						setResult(RESULT_OK);
						finish();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000” 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							showToast(PayActivity.this, mContext.getString(R.string.pay_result_confirme));
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getStringById(R.string.pay_fail), getStringById(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						}
					}
					break;
				}
				case ALI_SDK_CHECK_FLAG: {
					// String.valueOf turns the Boolean result into the text "true" or "false" for
					// the toast.
					showToast(mContext, String.valueOf(msg.obj));
					break;
				}
				case WXPAY_RESULT: // 0:成功，-1:错误，-2：用户取消
					// obj must be an Integer, or this cast throws. Values other than 0, -1 and -2
					// fall through with no effect.
					int result = (Integer) msg.obj;
					if (result == -1) {
						MyLog.i("hxj", getStringById(R.string.failure));
						OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getStringById(R.string.pay_fail), getStringById(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					}
					if (result == 0) {
						showToast(PayActivity.this, mContext.getString(R.string.pay_success));
						// 回传支付成功
						setResult(RESULT_OK);
						finish();
					}
					if (result == -2) {
						showToast(PayActivity.this, mContext.getString(R.string.pay_fail));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 
	 * @Description: 查询支付宝账户是否存在
	 * @param v
	 * @return void
	 */
	public void check(View v) {
		// The account check runs on a new thread and posts its Boolean result to mHandler as
		// ALI_SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(PayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = ALI_SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * 从服务器获取支付宝支付所需参数
	 */
	private void getAliPayString() {
		// "detail" is the stage label currently on screen, and "totalFee" is
		// String.valueOf(amount); for example, 1500.0 is sent as "1500.0".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "alipaySubmitOrder"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("paymentid", payId));
		params.add(new BasicNameValuePair("body", mContext.getString(R.string.product_name)));
		// 当前选择装修付款阶段:
		params.add(new BasicNameValuePair("detail", payProjectText.getText().toString()));
		params.add(new BasicNameValuePair("orderType", orderType));
		params.add(new BasicNameValuePair("totalFee", String.valueOf(amount)));

		httpPostAsync(ActionConfigs.PAY, params, getAliPayStringHandler);
	}

	/**
	 * The progress dialog is shown and hidden only while the activity is not finishing, which
	 * avoids touching a closing window.
	 */
	private AsyncHttpResponseHandler getAliPayStringHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext, getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
			// A status other than 200, or an empty body, is ignored without any message to the
			// user.
			if ((statusCode == 200) && (responseString != null) && (responseString.length > 0)) {
				try {
					MyLog.i("hxj" + new String(responseString));
					JSONObject supplyObj = new JSONObject(new String(responseString));
					int resultCode = supplyObj.optInt("code");
					// A code of 1 with a "data" object passes its "requstParam" string to aliPay.
					// A code of 1 without "data" does nothing, and any other code shows the
					// server's "msg".
					if (1 == resultCode) {
						if (JsonUtils.isExistObj(supplyObj, "data")) {
							String payInfo = supplyObj.getJSONObject("data").optString("requstParam");
							// 调用支付宝
							aliPay(payInfo);
						}
					} else {
						showToast(mContext, supplyObj.optString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast(mContext, getStringById(R.string.get_data_failure));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (!isFinishing()) {
				MyLog.i(error.getMessage());
				httpFail(mContext);
			}
		}
	};

	/**
	 * 支付宝支付
	 * 
	 * @param payInfo
	 */
	private void aliPay(final String payInfo) {
		// If pay throws, the exception is only printed and no message is posted, so the screen
		// receives no result.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PayActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);
					Message msg = new Message();
					msg.what = ALI_SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 提交线下支付状态
	 */
	private void submitData() {
		// Offline payment only records the status on the server, using the BASIC_DATA action
		// rather than PAY.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "isdownLoadPay"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("paymentid", payId));
		params.add(new BasicNameValuePair("orderType", orderType));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, downLoadPayResponseHandler);
	}

	/**
	 * 线下支付提交状态处理
	 */
	private AsyncHttpResponseHandler downLoadPayResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
			MyLog.i("hxj", "statusCode=" + statusCode);
			if ((statusCode == 200) && (responseString != null) && (responseString.length > 0)) {
				MyLog.i("hxj" + new String(responseString));
				try {
					JSONObject paramJSONObject = new JSONObject(new String(responseString));
					// 解析返回数据
					if (JsonUtils.isExistObj(paramJSONObject, "code")) {
						// The dialog is stopped as soon as a code is present; onFinish also stops
						// it while the activity is not finishing.
						stopProgressDialog(mContext);
						// 线下支付已提交
						if (paramJSONObject.optInt("code") == 1) {
							MyLog.i("hxj", getStringById(R.string.offline_pay));
							showToast(mContext, getStringById(R.string.offline_pay));
							// 回传支付成功
							setResult(RESULT_OK);
							finish();
						} else if (paramJSONObject.optInt("code") == 0) {
							// 线下支付失败
							MyLog.i("hxj", getStringById(R.string.no_offline_pay));
							OpenDialog.getInstance().showOneBtnListenerDialog(mContext, getStringById(R.string.no_offline_pay), getStringById(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
						} else {
							// 操作出现异常
							MyLog.i("hxj", getStringById(R.string.exception));
						}
					}
					// 返回信息
					if (JsonUtils.isExistObj(paramJSONObject, "msg")) {
						MyLog.i("hxj", paramJSONObject.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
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
	 * 选择支付方式,0:支付宝,1:微信,2:线下支付
	 * 
	 * @param position
	 */
	private void doCheckBox(int position) {
		// All three images are cleared first, so at most one is selected afterwards; an unknown
		// position leaves none selected.
		alipayCheckBoxImg.setSelected(false);
		wechatPayCheckBoxImg.setSelected(false);
		offlineCheckBoxImg.setSelected(false);
		switch (position) {
		case 0:
			alipayCheckBoxImg.setSelected(true);
			break;
		case 1:
			wechatPayCheckBoxImg.setSelected(true);
			break;
		case 2:
			// Case 2 has no break, but it falls into default, which only breaks.
			offlineCheckBoxImg.setSelected(true);
		default:
			break;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alipayRtLayout:
				doCheckBox(0);
				break;
			case R.id.wechatPayRtLayout:
				doCheckBox(1);
				break;
			case R.id.offlinePayRtLayout:
				doCheckBox(2);
				break;
			case R.id.payConfirmBtn: { // 支付确认按钮
				// Offline is checked first, then Alipay, then WeChat. If none is selected,
				// pressing confirm does nothing.
				if (offlineCheckBoxImg.isSelected()) {
					submitData();
				} else if (alipayCheckBoxImg.isSelected()) {// 支付宝
					getAliPayString();
				} else if (wechatPayCheckBoxImg.isSelected()) {// 微信
					getWxPayData();
				}
			}
			// The confirm case falls through to here, which only breaks.
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @Description: 获取微信支付数据
	 * @return void
	 */
	private void getWxPayData() {
		// Builds the same parameters as getAliPayString except operateType, and sends the reply to
		// wxPayHandler.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "wechatSubmitOrder"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("paymentid", payId));
		params.add(new BasicNameValuePair("body", mContext.getString(R.string.product_name)));
		// 当前选择装修付款阶段:
		params.add(new BasicNameValuePair("detail", payProjectText.getText().toString()));
		params.add(new BasicNameValuePair("orderType", orderType));
		params.add(new BasicNameValuePair("totalFee", String.valueOf(amount)));

		httpPostAsync(ActionConfigs.PAY, params, wxPayHandler);
	}

	/**
	 * 微信支付的回调处理
	 */
	private AsyncHttpResponseHandler wxPayHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext, getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
			if ((statusCode == 200) && (responseString != null) && (responseString.length > 0)) {
				try {
					MyLog.i("hxj" + new String(responseString));
					JSONObject supplyObj = new JSONObject(new String(responseString));
					// 解析数据
					if (JsonUtils.isExistObj(supplyObj, "code")) {
						int resultCode = supplyObj.optInt("code");
						if (1 == resultCode) {
							// getJSONObject throws when "data" is missing; that JSONException is
							// caught below and only printed.
							JSONObject dataObj = supplyObj.getJSONObject("data");
							// Payment goes ahead only when the installed client reports a
							// supported API level at or above this threshold; otherwise a toast
							// says the client is not supported.
							boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
							if (isPaySupported) {
								wxPay(dataObj);
							} else {
								showToast(mContext, mContext.getString(R.string.wx_client_not_support));
							}
						} else {
							showToast(mContext, supplyObj.optString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (!isFinishing()) {
				MyLog.i(error.getMessage());
				// The body can be null on failure, so it is logged only when present.
				if (responseBody != null) {
					MyLog.i("hxj" + new String(responseBody));
				}
				httpFail(mContext);
			}
		}
	};

	/**
	 * 
	 * @Description: 调用微信支付
	 * @param dataObj
	 * @return void
	 */
	private void wxPay(JSONObject dataObj) {
		// A null object is ignored. Fields are read with optString, so a missing key becomes an
		// empty string in the request.
		if (dataObj != null) {
			PayReq req = new PayReq();
			req.appId = dataObj.optString("appid");
			req.sign = dataObj.optString("sign");
			req.partnerId = dataObj.optString("partnerid");
			req.prepayId = dataObj.optString("prepayid");
			req.nonceStr = dataObj.optString("noncestr");
			req.timeStamp = dataObj.optString("timestamp");
			req.packageValue = dataObj.optString("package");
			MyLog.i("appid:" + req.appId + "--sign:" + req.sign);
			MyLog.i("prepayId:" + req.prepayId + "--partnerId:" + req.partnerId);
			MyLog.i("nonceStr:" + req.nonceStr + "--timeStamp" + req.timeStamp);
			MyLog.i("packageValue:" + req.packageValue);
			// sendReq does not return the payment outcome here; the handler's WXPAY_RESULT case is
			// where an Integer result of 0, -1 or -2 is acted on.
			api.sendReq(req);
		}
	}
}
