/*
 * Checks the fitment order screen's step display for customer 1001's seeded order, and the payment
 * screen its buttons start. Each test logs in fresh against a reset Store. The screen loads the
 * order on launch, so after changing Store data the test launches a new screen and waits for the
 * step text. waitForStep polls until the container's text holds a given phrase, then returns all
 * of that text for further checks.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FitmentOrderActivityTest {

	@Before
	public void logIn() {
		Backend.start();
		Store.reset();
		// Store is reset before the token is minted, so each test starts from the seeded order
		// 2001 and payment 3001.
		UserPrefs.setToken(Backend.newToken("1001"));
	}

	private static String waitForStep(final FitmentOrderActivity screen, final String text) {
		final View container = screen.findViewById(R.id.container);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(container).contains(text);
			}
		});
		return TestSupport.texts(container);
	}

	@Test
	public void depositStepOffersTheDepositAndLaterStepsTheFirstPayment() throws Exception {
		FitmentOrderActivity screen = TestSupport.launch(FitmentOrderActivity.class, null);
		// The seeded order sits at the deposit step, which shows a 2,000.00 deposit.
		waitForStep(screen, "应付2,000.00元定金");
		screen.findViewById(R.id.subscriptionRtLayout).performClick();
		Intent pay = TestSupport.waitForStarted();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// paySection 0 is the deposit, and the payment record id and order type travel with it.
		assertEquals(0, pay.getIntExtra("paySection", -1));
		assertEquals(2000.0, pay.getDoubleExtra("amount", 0), 0);
		assertEquals("3001", pay.getStringExtra("payId"));
		assertEquals("2", pay.getStringExtra("orderType"));
		// 还没到的步骤打不开，已到的可以
		screen.findViewById(R.id.fundPayText).performClick();
		// Tapping a step not yet reached leaves the deposit step shown, while tapping the earlier
		// order step shows the order number.
		assertTrue(TestSupport.texts(screen.findViewById(R.id.container)).contains("定金"));
		screen.findViewById(R.id.createOrderText).performClick();
		assertTrue(TestSupport.texts(screen.findViewById(R.id.container)).contains("ZX20261201001"));

		// 定金已付、首笔款待付(16)：定金显示已支付，第4步可付首笔款
		Store.update("fitmentorders", "2001", new JSONObject().put("orderstate", "16").put("measuretime", "2026-12-20 10"));
		Store.update("fitmentpayments", "3001", new JSONObject().put("state", "3"));
		// Adds a first payment record of 50000 at 60% with state 1, after the deposit record was
		// set to state 3.
		Store.insert("fitmentpayments", new JSONObject("{orderid:'2001',seq:'1',reciveamount:'50000',state:'1',percent:'60',planrecivetime:''}"));
		// The screen reads the order on launch, so a new screen is launched to see the changed
		// data.
		screen = TestSupport.launch(FitmentOrderActivity.class, null);
		String step = waitForStep(screen, "应付50000.00元首笔款");
		assertTrue(step, step.contains("付款比例：60%"));
		screen.findViewById(R.id.measureHouseDateText).performClick();
		assertTrue(TestSupport.texts(screen.findViewById(R.id.container)).contains("2026-12-20 10时，量房已完成"));
		screen.findViewById(R.id.payPurposeText).performClick();
		assertTrue(TestSupport.texts(screen.findViewById(R.id.container)).contains("已支付"));
		screen.findViewById(R.id.fundPayText).performClick();
		// From the payment step, the first-payment button starts PayActivity with paySection 1 and
		// the 50000 amount.
		screen.findViewById(R.id.payFirstRtLayout).performClick();
		pay = TestSupport.waitForStarted();
		assertEquals(1, pay.getIntExtra("paySection", -1));
		assertEquals(50000.0, pay.getDoubleExtra("amount", 0), 0);
	}
	@Test
	public void aCustomerWithoutAnOrderIsToldSoAndTheScreenCloses() {
		// Customer 1002 has no order, so the screen shows a dialog, and its positive button closes
		// the screen.
		UserPrefs.setToken(Backend.newToken("1002"));
		FitmentOrderActivity screen = TestSupport.launch(FitmentOrderActivity.class, null);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// The wait requires both that a dialog exists and that it holds the no-order text
				// before the button is tapped.
				return dialog != null && TestSupport.texts(dialog.getWindow().getDecorView()).contains("您还没有装修订单");
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
		assertTrue(screen.isFinishing());
	}
}
