/*
 * Covers the order detail screen in two uses: reviewing a plan built on the material screen before
 * it is submitted, and viewing a saved plan in view mode (enterFlag 1). The first test chains the
 * screens. MaterialSelectedActivityTest's helpers fill in and confirm the selection, and the
 * started detail screen submits the plan to Store. Its RESULT_OK is then fed back to the selection
 * screen, and the order screen opens the saved plan. Store is reset before each test so order 2001
 * starts from the seeded data.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FitmentOrderDetailActivityTest {

	@Before
	public void logIn() {
		Backend.start();
		Store.reset();
		UserPrefs.setToken(Backend.newToken("1001"));
	}

	@Test
	public void confirmedPlanIsSavedAndShownOnTheOrder() throws Exception {
		// 量房完成，待确认方案
		Store.update("fitmentorders", "2001", new JSONObject().put("orderstate", "13"));
		// The default 699 selection for 100㎡ totals 75,087.00, that is (69,900 + 3,000) × 1.03,
		// which the review screen must show.
		MaterialSelectedActivity selection = MaterialSelectedActivityTest.open();
		MaterialSelectedActivityTest.pickDate(selection);
		// Confirming from the footer starts the detail screen, which is opened from that intent so
		// it receives the chosen materials as extras.
		MaterialSelectedActivityTest.part(selection, false).findViewById(R.id.confirmBtn).performClick();
		Intent started = TestSupport.waitForStarted();
		final FitmentOrderDetailActivity review = (FitmentOrderDetailActivity) TestSupport.open(started);
		String shown = TestSupport.texts(review.findViewById(R.id.rootLayout));
		assertTrue(shown, shown.contains("佛山市禅城区") && shown.contains("抛光砖") && shown.contains("75,087.00元"));
		// No personal products were picked, so their section is hidden.
		assertEquals(View.GONE, review.findViewById(R.id.personLayout).getVisibility());

		review.findViewById(R.id.confirmProjectBtn).performClick();
		TestSupport.waitForToast("提交成功");
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		// Robolectric does not pass results between activities by itself, so the review's
		// RESULT_OK is delivered to the selection screen by hand, and that screen then finishes.
		shadowOf(selection).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(selection.isFinishing());
		// Submitting moves the order to state 141 and saves a plan with the four default materials
		// and the contract amount.
		assertEquals("141", Store.find("fitmentorders", "id", "2001").optString("orderstate"));
		JSONObject plan = Store.find("fitmentplans", "orderid", "2001");
		assertEquals(4, plan.getJSONArray("materials").length());
		assertEquals(75087.0, Double.parseDouble(plan.optString("contractamount")), 0.001);

		// 订单上：方案审核中，查看订单的方案
		final FitmentOrderActivity order = TestSupport.launch(FitmentOrderActivity.class, null);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(order.findViewById(R.id.container)).contains("方案审核中");
			}
		});
		order.findViewById(R.id.makeSureRtLayout).performClick();
		Intent view = TestSupport.waitForStarted();
		// The order screen opens the saved plan in view mode, with enterFlag 1.
		assertEquals(1, view.getIntExtra("enterFlag", 0));
		final FitmentOrderDetailActivity planView = (FitmentOrderDetailActivity) TestSupport.open(view);
		// In this mode the plan is loaded from Store after launch, hence the wait for the total to
		// appear.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(planView.findViewById(R.id.rootLayout)).contains("75,087.00元");
			}
		});
		shown = TestSupport.texts(planView.findViewById(R.id.rootLayout));
		// The plan time shown must match the one saved on submit.
		assertTrue(shown, shown.contains("抛光砖") && shown.contains(plan.optString("plantime")));
		// In view mode the button offers the contract download, and the space-selection row is
		// hidden.
		assertEquals("下载装修合同", ((Button) planView.findViewById(R.id.confirmProjectBtn)).getText().toString());
		assertEquals(View.GONE, planView.findViewById(R.id.selectedSpaceRtLayout).getVisibility());
	}

	@Test
	public void planWithoutPersonalAndSmartHomeListsStillShows() throws Exception {
		// 方案里只有主材，没有个性化和智能家居两项
		Store.update("fitmentorders", "2001", new JSONObject().put("orderstate", "141"));
		// The saved plan has no personal or smart-home lists at all, only materials.
		Store.insert("fitmentplans", new JSONObject("{orderid:'2001',plantime:'2027-01-10',contractamount:'75087',"
				+ "materials:[{position:'1002',matername:'抛光砖',parameter:'800x800mm，一级品',quantity:'0'}]}"));
		// Launched directly in view mode, with the order's city, area and house area passed as
		// extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitmentOrderDetailActivity.class)
				.putExtra("enterFlag", 1).putExtra("city", "佛山市").putExtra("area", "禅城区").putExtra("houseArea", 100.0)
				.putExtra("orderid", "2001");
		final FitmentOrderDetailActivity planView = TestSupport.launch(FitmentOrderDetailActivity.class, intent);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestSupport.texts(planView.findViewById(R.id.rootLayout)).contains("75,087.00元");
			}
		});
		String shown = TestSupport.texts(planView.findViewById(R.id.rootLayout));
		assertTrue(shown, shown.contains("抛光砖") && shown.contains("2027-01-10"));
		// Missing lists hide their sections, and the rest of the plan still loads and shows.
		assertEquals(View.GONE, planView.findViewById(R.id.personLayout).getVisibility());
		assertEquals(View.GONE, planView.findViewById(R.id.smartHomeLayout).getVisibility());
	}
}
