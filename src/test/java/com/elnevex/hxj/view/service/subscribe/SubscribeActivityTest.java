/*
 * Walks the fitment booking form from empty to submitted. Validation reports the missing city and
 * area first, then the missing house area. Fields are filled by answering the screens the form
 * starts, and the house type comes from its own screen after one extra bedroom is added.
 * Submitting creates a stored order built from those inputs and opens the order screen. The new
 * order is expected to begin at the deposit step.
 */
package com.elnevex.hxj.view.service.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.view.my.fitmentorder.ui.FitmentOrderActivity;
import com.elnevex.hxj.view.service.ServiceTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void bookAFitmentAndSeeTheOrder() throws Exception {
		ServiceTests.login();
		SubscribeActivity screen = TestSupport.launch(SubscribeActivity.class, null);
		// The name field is filled from the logged-in user, so only the other fields need input.
		assertEquals("张三", text(screen, R.id.nameText));
		screen.findViewById(R.id.submitBtn).performClick();
		TestSupport.waitForToast("请选择城市和区域");

		screen.findViewById(R.id.cityAreaRtLayout).performClick();
		ServiceTests.answer(screen, Activity.RESULT_OK, new Intent().putExtra("city", "杭州市").putExtra("area", "西湖区"));
		// City and area are shown joined, with no separator.
		assertEquals("杭州市西湖区", text(screen, R.id.cityAreaText));
		screen.findViewById(R.id.submitBtn).performClick();
		TestSupport.waitForToast("请输入房屋面积");

		screen.findViewById(R.id.houseAreaRtLayout).performClick();
		// The house area arrives as text from the input screen and is stored as the number 85.5.
		ServiceTests.answer(screen, Activity.RESULT_OK, new Intent().putExtra("content", "85.5"));
		screen.findViewById(R.id.addressRtLayout).performClick();
		ServiceTests.answer(screen, Activity.RESULT_OK, new Intent().putExtra("content", "文三路1号"));

		screen.findViewById(R.id.houseTypeRtLayout).performClick();
		SelectedHouseTypeActivity houseType = (SelectedHouseTypeActivity) TestSupport
				.open(shadowOf(screen).peekNextStartedActivity());
		// A single tap on the bedroom plus button turns the default type into two bedrooms. Every
		// other count stays at 1.
		houseType.findViewById(R.id.bedroomView).findViewById(R.id.plusImg).performClick();
		houseType.findViewById(R.id.confirmBtn).performClick();
		// The house type screen's own result code and intent are passed through unchanged.
		ServiceTests.answer(screen, shadowOf(houseType).getResultCode(), shadowOf(houseType).getResultIntent());
		assertEquals("2室1厅1厨1卫1阳台", text(screen, R.id.houseTypeText));

		screen.findViewById(R.id.submitBtn).performClick();
		Intent started = TestSupport.waitForStarted();
		assertEquals(FitmentOrderActivity.class.getName(), started.getComponent().getClassName());
		JSONObject order = Store.find("fitmentorders", "address", "文三路1号");
		assertEquals("西湖区", order.getString("area"));
		assertEquals(85.5, order.getDouble("orderarea"), 0);
		assertEquals("2室1厅1厨1卫1阳台", order.getString("housetype"));
		assertEquals("张三", order.getString("customname"));
		// 新订单从定金这一步开始
		final Activity fitment = TestSupport.open(started);
		// The order screen loads asynchronously, so the test waits for the deposit line rather
		// than reading it at once.
		TestSupport.waitFor(() -> TestSupport.texts(fitment.getWindow().getDecorView()).contains("应付2,000.00元定金"));
	}
}
