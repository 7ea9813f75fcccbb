/*
 * Receives the WeChat payment result, posts its errCode to PayActivity's static handler as a
 * WXPAY_RESULT message, and closes at once.
 */
package com.elnevex.hxj.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.elnevex.hxj.view.my.fitmentorder.ui.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调界面：把微信返回的errCode（0成功，-1错误，-2用户取消）交给支付界面处理，然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Makes the SDK call onReq or onResp on this activity for the incoming intent.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Message msg = new Message();
		msg.what = PayActivity.WXPAY_RESULT;
		// The int errCode is boxed into an Integer for the message.
		msg.obj = resp.errCode;
		// PayActivity handles the result through its static mHandler, so that handler must exist
		// when this message is sent.
		PayActivity.mHandler.sendMessage(msg);
		finish();
	}
}
