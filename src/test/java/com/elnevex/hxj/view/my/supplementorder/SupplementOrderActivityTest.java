/*
 * Drives the supplement-order flow against the local test backend: the list screen loads the
 * customer's supplements, and tapping a row opens the detail screen for that supplement id. The
 * detail's pay button then starts the payment screen with the section, amount, order type and id
 * extras. A simulated successful payment must refresh the detail screen first and then the list.
 * The order is fixed: the store record is marked paid before each RESULT_OK is delivered, and the
 * detail result is handed to the list using the intent the list started.
 */
package com.elnevex.hxj.view.my.supplementorder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.view.my.fitmentorder.ui.PayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupplementOrderActivityTest {

	/**
	 * Runs before each test. The reset restores the seeded records, so ids such as "1" are stable,
	 * and the token makes every request act as customer 1001.
	 */
	@Before
	public void logIn() {
		Backend.start();
		Store.reset();
		UserPrefs.setToken(Backend.newToken("1001"));
	}

	/**
	 * Returns all text under the view, not just the match, so the caller can check the other
	 * fields and print the whole text when an assertion fails.
	 */
	private static String waitForText(final View view, final String text) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(view).contains(text);
			}
		});
		return TestSupport.texts(view);
	}

	/**
	 * Adapter positions count list headers first, so data index 0 is position
	 * getHeaderViewsCount(); with one header, index 1 is position 2. A null convertView makes the
	 * adapter bind a new row each time.
	 */
	private static View row(ListView list, int index) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	@Test
	public void listDetailAndPayment() throws Exception {
		final SupplementOrderActivity screen = TestSupport.launch(SupplementOrderActivity.class, null);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The count includes headers, so this waits until at least two entries follow them, enough
		// to read rows 0 and 1.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + 1;
			}
		});
		String first = TestSupport.texts(row(list, 0));
		// The newest supplement, from 2026, is expected in the first row, above a 2025 one.
		assertTrue(first, first.contains("客厅加铺踢脚线") && first.contains("860.00元") && first.contains("已提交")
				&& first.contains("2026") && first.contains("12月"));
		assertTrue(TestSupport.texts(row(list, 1)).contains("2025"));

		// The position passed here is an adapter position, so the header count is added to reach
		// data row 0.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent started = TestSupport.waitForStarted();
		assertEquals("1", started.getStringExtra("supplementId"));
		SupplementOrderDetailActivity detail = (SupplementOrderDetailActivity) TestSupport.open(started);
		View root = detail.findViewById(R.id.rootLayout);
		String shown = waitForText(root, "客厅加铺踢脚线");
		assertTrue(shown, shown.contains("已提交") && shown.contains("05") && shown.contains("实木踢脚线")
				&& shown.contains("客厅") && shown.contains("20米"));

		detail.findViewById(R.id.payBtn).performClick();
		Intent pay = TestSupport.waitForStarted();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(3, pay.getIntExtra("paySection", 0));
		assertEquals(860.0, pay.getDoubleExtra("amount", 0), 0);
		assertEquals("3", pay.getStringExtra("orderType"));
		assertEquals("1", pay.getStringExtra("payId"));

		// 支付成功（只有测试能让款项变为已付）：详情和列表都刷新
		Store.update("supplements", "1", new JSONObject().put("state", "4"));
		// Delivers the payment result to the detail screen. That screen must reload, show the paid
		// state, hide its pay button and set its own RESULT_OK.
		shadowOf(detail).receiveResult(pay, Activity.RESULT_OK, null);
		waitForText(root, "已支付");
		assertEquals(View.GONE, detail.findViewById(R.id.payBtn).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// Hands the detail screen's result to the list through the intent the list started. That
		// result is what makes the list reload and show the paid state in row 0.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(row(list, 0)).contains("已支付");
			}
		});
	}
}
