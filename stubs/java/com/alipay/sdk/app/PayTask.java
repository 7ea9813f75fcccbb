/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK can't be had here).
 * Billing stand-in: every payment answers resultStatus 6001 (not paid), and no Alipay account is found.
 * Only the members the app calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** 支付：总是答“未支付”（用户取消） */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	/** 查询本机是否有支付宝账户：没有 */
	public boolean checkAccountIfExist() {
		return false;
	}
}
