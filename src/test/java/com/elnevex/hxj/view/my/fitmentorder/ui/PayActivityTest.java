/*
 * Drives the payment screen against the in-process backend, with one session paying a 2000 deposit
 * through each channel in turn and then filing an offline payment. The steps depend on their
 * order: the Alipay and WeChat attempts must leave the screen open so the later clicks still act
 * on it. Only the offline submission finishes the screen and writes to payment row 3001.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	@Before
	public void logIn() {
		// Each test starts the backend, clears the stored records and saves a new token for user
		// 1001, so tests share no data or session.
		Backend.start();
		Store.reset();
		UserPrefs.setToken(Backend.newToken("1001"));
	}

	@Test
	public void alipayAndWechatAnswerUnpaidAndOfflinePaymentIsRecorded() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
		// paySection 0 with orderType 2 is the case the screen shows as 装修定金, and the amount
		// 2000.0 must come back formatted with grouping and two decimals as 2,000.00元.
		intent.putExtra("paySection", 0).putExtra("amount", 2000.0).putExtra("payId", "3001")
				.putExtra("orderId", "2001").putExtra("orderType", "2");
		PayActivity screen = TestSupport.launch(PayActivity.class, intent);
		String shown = TestSupport.texts(screen.getWindow().getDecorView());
		assertTrue(shown, shown.contains("装修定金") && shown.contains("2,000.00元"));

		// 默认支付宝：未支付
		screen.findViewById(R.id.payConfirmBtn).performClick();
		// Alipay is preselected, so this confirm goes to Alipay; the failure dialog is checked
		// through waitFor rather than asserted once right after the click.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing()
						&& TestSupport.texts(dialog.getWindow().getDecorView()).contains("支付失败");
			}
		});
		// Dismissing the dialog keeps it from being taken for a later one and frees the screen for
		// the next click.
		ShadowDialog.getLatestDialog().dismiss();

		// 微信：用户取消
		screen.findViewById(R.id.wechatPayRtLayout).performClick();
		screen.findViewById(R.id.payConfirmBtn).performClick();
		Intent answer = TestSupport.waitForStarted();
		// WeChat hands off to WXPayEntryActivity through an intent rather than a dialog, and the
		// test opens that intent itself to play the result.
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Activity entry = TestSupport.open(answer);
		TestSupport.waitForToast("支付失败");
		// The entry screen closes after reporting failure, while the pay screen stays open for the
		// next attempt.
		assertTrue(entry.isFinishing());
		assertFalse(screen.isFinishing());

		// 支付宝账户查询
		screen.findViewById(R.id.checkAlipayText).performClick();
		// The account check reports its boolean result as a toast, here false.
		TestSupport.waitForToast("false");

		// 线下支付：记下申报，款项仍未付
		screen.findViewById(R.id.offlinePayRtLayout).performClick();
		screen.findViewById(R.id.payConfirmBtn).performClick();
		TestSupport.waitForToast("线下支付已提交");
		// Offline payment is the only step here that finishes the screen, and it does so with
		// RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals("1", Store.find("fitmentpayments", "id", "3001").optString("offlinepay"));
		assertEquals("1", Store.find("fitmentpayments", "id", "3001").optString("state"));
	}
}
