/*
 * Tests the service-order list, detail screen, worker page and rating flow against the in-process
 * backend. rows counts orders without header or footer rows, text reads a TextView, and detail
 * opens one order and waits until its number is filled, which marks the load as done. Orders 5012,
 * 5009 and 5007 serve as an order still being taken, a dispatched order with a repair fee, and a
 * paid order awaiting a rating. The view with id payBtn means cancel, pay or rate across these
 * three. Two tests replace a backend op and re-register the standard handlers in finally.
 */
package com.elnevex.hxj.view.my.serveorder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.my.Customer;
import com.elnevex.hxj.view.my.fitmentorder.ui.PayActivity;
import com.elnevex.hxj.view.my.fitting.ui.CheckedAcceptActivity;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.MyOps;
import backend.Req;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServeOrderActivityTest {

	private static int rows(ListView list) {
		// Subtracting both header and footer means a list with 1 header, 1 footer and 12 adapter
		// entries counts 10 orders.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ServeOrderDetailActivity detail(String orderid) {
		final ServeOrderDetailActivity detail = TestSupport.launch(ServeOrderDetailActivity.class,
				new Intent().putExtra("orderid", orderid));
		// An empty order number means the detail request has not returned yet, and every later
		// read of the screen depends on this wait.
		TestSupport.waitFor(() -> text(detail, R.id.orderNumText).length() > 0);
		return detail;
	}

	@Test
	public void listPagesByTenAndOpensAnOrder() {
		Customer.login();
		ServeOrderActivity screen = TestSupport.launch(ServeOrderActivity.class, null);
		final RefreshListView list = (RefreshListView) screen.findViewById(R.id.listView);
		// The first page holds 10 orders; the expected string is one row's visible texts joined by
		// newlines, with -- where no amount is set.
		TestSupport.waitFor(() -> rows(list) == 10);
		assertTrue(TestSupport.texts(list).contains("2026\n10\n12月\n卫生间水龙头漏水\n金额：--\n接单中"));

		// 手指上推到最后一行后停下：加载下一页
		list.setSelection(10);
		// Selecting position 10 and laying the list out puts the last order on screen, so the drag
		// that follows ends at the bottom of the list.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		long t = SystemClock.uptimeMillis();
		// A down at y 400, a move to y 100 after 50 ms and an up at that point make a 300-pixel
		// upward drag. Releasing at the bottom loads the next page, which brings the count from 10
		// to 12.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		TestSupport.waitFor(() -> rows(list) == 12);

		// Position 1 is the first row after the header, which must be order 5012.
		list.performItemClick(null, 1, 0);
		Intent started = TestSupport.waitForStarted();
		assertEquals(ServeOrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("5012", started.getStringExtra("orderid"));
	}

	@Test
	public void cancelsAnOrderBeforeDispatch() throws Exception {
		Customer.login();
		final ServeOrderDetailActivity detail = detail("5012");
		assertEquals("接单中", text(detail, R.id.orderStateText));
		assertEquals("杭州市西湖区", text(detail, R.id.orderCityText));
		// Before dispatch no worker block is shown and the single action button reads 取消订单.
		assertEquals(View.GONE, detail.findViewById(R.id.shifuInfoRtLayout).getVisibility());
		assertEquals("取消订单", text(detail, R.id.payBtn));

		detail.findViewById(R.id.payBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling asks for confirmation first. The positive button sends the cancel, after
		// which the screen shows 已取消, sets RESULT_OK and the stored orderstate becomes 8.
		dialog.findViewById(R.id.dialogPositiveButton).performClick();
		TestSupport.waitFor(() -> text(detail, R.id.orderStateText).equals("已取消"));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("8", Store.find("serviceorders", "id", "5012").getString("orderstate"));
	}

	@Test
	public void paysTheRepairFeeOfADispatchedOrder() {
		Customer.login();
		ServeOrderDetailActivity detail = detail("5009");
		assertEquals("王建国", text(detail, R.id.shifuNameText));
		assertEquals("维修金额：150.00元", text(detail, R.id.repairAmountText));

		detail.findViewById(R.id.payBtn).performClick();
		Intent pay = TestSupport.waitForStarted();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// A dispatched order hands off to PayActivity with paySection 3, orderType 1, the order id
		// as payId, and the 150.0 fee shown on screen as 维修金额：150.00元.
		assertEquals(3, pay.getIntExtra("paySection", 0));
		assertEquals(150.0, pay.getDoubleExtra("amount", 0), 0.001);
		assertEquals("1", pay.getStringExtra("orderType"));
		assertEquals("5009", pay.getStringExtra("payId"));

		// 报修照片全屏查看
		((android.widget.GridView) detail.findViewById(R.id.orderGridView)).performItemClick(null, 1, 0);
		Intent show = TestSupport.waitForStarted();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(1, show.getIntExtra("index", -1));
		assertEquals(2, SavePicture.imgList.size());
	}

	@Test
	public void payWithoutARepairAmountOpensNothing() throws Exception {
		Customer.login();
		// The test edits the row Store.find returns and relies on that change reaching what the
		// detail request reads.
		Store.find("serviceorders", "id", "5009").put("repairpay", "");
		ServeOrderDetailActivity detail = detail("5009");
		assertEquals("支付维修费", text(detail, R.id.payBtn));
		detail.findViewById(R.id.payBtn).performClick();
		// With repairpay blank the button still reads as a pay button, but the click starts no
		// activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void ratesTheWorkerOfAPaidOrder() throws Exception {
		Customer.login();
		final ServeOrderDetailActivity detail = detail("5007");
		detail.findViewById(R.id.payBtn).performClick();
		Intent started = TestSupport.waitForStarted();
		// For a paid order the action button opens the same acceptance screen used for fitting
		// stages.
		CheckedAcceptActivity check = (CheckedAcceptActivity) TestSupport.open(started);
		((RatingBar) check.findViewById(R.id.specialtySkillRatBar)).setRating(4);
		((TextView) check.findViewById(R.id.contentEdit)).setText("墙面补得很好");
		check.findViewById(R.id.submitBtn).performClick();

		shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(check).getResultIntent());
		// Once the result is relayed, the state reads 已评价 and the action button is hidden.
		TestSupport.waitFor(() -> text(detail, R.id.orderStateText).equals("已评价"));
		assertEquals(View.GONE, detail.findViewById(R.id.payBtn).getVisibility());
		org.json.JSONObject comment = Store.find("workercomments", "orderid", "5007");
		assertEquals("墙面补得很好", comment.getString("content"));
		// The stored score 4.7 differs from the 4 set on the skill bar, so it is computed from
		// more than that one bar.
		assertEquals("4.7", comment.getString("score"));
	}

	@Test
	public void workerPageShowsCommentsAndCalls() {
		Customer.login();
		ServeOrderDetailActivity detail = detail("5009");
		detail.findViewById(R.id.repairShifuAvatarImg).performClick();
		final RepairShifuActivity worker = (RepairShifuActivity) TestSupport.open(TestSupport.waitForStarted());
		final ListView list = (ListView) worker.findViewById(R.id.listView);
		// The worker page must list 3 comments, show the grade with 分 appended, and show the order
		// count.
		TestSupport.waitFor(() -> rows(list) == 3);
		assertEquals("王建国", text(worker, R.id.nameText));
		assertEquals("4.6分", text(worker, R.id.starNumText));
		assertEquals("8", text(worker, R.id.orderCountText));

		worker.findViewById(R.id.phoneNumberText).performClick();
		// Tapping the phone number asks for confirmation, and only the positive button starts an
		// ACTION_CALL intent with a tel: URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
		Intent call = TestSupport.waitForStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
	}

	@Test
	public void workerWithoutAGradeShowsNoStars() {
		Customer.login();
		// Replaces getWorkerInfo with a reply that has an empty grade and no rows; an empty grade
		// must show as 0.0分.
		Backend.op("getWorkerInfo", req -> Req.ok(new JSONObject().put("realname", "王建国").put("grade", ""))
				.put("rows", new JSONArray()));
		try {
			final RepairShifuActivity worker = TestSupport.launch(RepairShifuActivity.class,
					new Intent().putExtra("workerid", "1003"));
			TestSupport.waitFor(() -> text(worker, R.id.nameText).length() > 0);
			assertEquals("0.0分", text(worker, R.id.starNumText));
		} finally {
			// Re-registering in finally keeps the override from reaching later tests even when an
			// assertion fails.
			MyOps.register();
		}
	}
}
