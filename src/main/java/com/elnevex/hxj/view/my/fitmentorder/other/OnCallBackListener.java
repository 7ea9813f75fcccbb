/*
 * Declares the callbacks a host implements to act on taps in a fitment order's stage rows.
 */
package com.elnevex.hxj.view.my.fitmentorder.other;

public interface OnCallBackListener {
	void onPayPurpose();
	void onSelectedMaterial();
	void onCheckOrderDetail();
	void onEnterFitProgress();
	void onPayFirst(String reciveAmount);
	void onPayLast(String reciveAmount);
}
