/*
 * Covers two service forms, the repair request and the complaint. Each test first submits the
 * empty form to see the validation toast. It then fills the fields by answering the screens the
 * form starts, adds one camera picture through ServiceTests.takePhoto, submits, and looks up the
 * stored record by its text content. ServiceTests.login supplies fresh store data and the
 * logged-in customer 1001.
 */
package com.elnevex.hxj.view.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.view.service.complain.ComplainActivity;
import com.elnevex.hxj.view.service.complain.ComplaintsPersonSelectActivity;
import com.elnevex.hxj.view.service.repair.RepairActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepairAndComplainTest {

	@Test
	public void repairRequestWithPicture() throws Exception {
		ServiceTests.login();
		RepairActivity screen = TestSupport.launch(RepairActivity.class, null);
		screen.findViewById(R.id.confirmBtn).performClick();
		// The first missing field reported is the city and area.
		TestSupport.waitForToast("请选择城市和区域");

		screen.findViewById(R.id.cityAreaRtLayout).performClick();
		// ServiceTests.answer takes the intent the form just started and replies to it. Here that
		// is the city picker, with "city" and "area" extras.
		ServiceTests.answer(screen, Activity.RESULT_OK, new Intent().putExtra("city", "杭州市").putExtra("area", "西湖区"));
		screen.findViewById(R.id.addressRtLayout).performClick();
		// The address comes back from the input screen in the "content" extra.
		ServiceTests.answer(screen, Activity.RESULT_OK, new Intent().putExtra("content", "文三路1号"));
		((EditText) screen.findViewById(R.id.contentEdit)).setText("水管漏水");
		ServiceTests.takePhoto(screen);
		// One picture was taken, so the stored order is expected to hold exactly one photo.
		screen.findViewById(R.id.confirmBtn).performClick();
		TestSupport.waitForToast("提交成功");

		// The new order's id is not known, so it is found by its repair content.
		JSONObject order = Store.find("serviceorders", "repaircontent", "水管漏水");
		assertEquals("西湖区", order.getString("area"));
		assertEquals("文三路1号", order.getString("address"));
		assertEquals(1, order.getJSONArray("photos").length());
	}

	@Test
	public void complaintAboutAChosenPersonWithPicture() throws Exception {
		ServiceTests.login();
		ComplainActivity screen = TestSupport.launch(ComplainActivity.class, null);
		screen.findViewById(R.id.complainSubmitBtn).performClick();
		TestSupport.waitForToast("输入内容");

		screen.findViewById(R.id.complainPersonRtLayout).performClick();
		// peek leaves the intent queued, so ServiceTests.answer can still take it with
		// getNextStartedActivity after the picker has finished.
		final ComplaintsPersonSelectActivity select = (ComplaintsPersonSelectActivity) TestSupport
				.open(shadowOf(screen).peekNextStartedActivity());
		final ListView persons = (ListView) select.findViewById(R.id.listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for more than three entries so that position 2 exists before it is tapped.
				return persons.getAdapter().getCount() > 3;
			}
		});
		persons.performItemClick(null, 2, 0); // 王建国
		select.findViewById(R.id.titleRightText).performClick();
		// The picker finishes with COMPLAIN_PERSON_SELECT rather than RESULT_OK, and that same
		// code is passed to the form.
		assertEquals(ComplainActivity.COMPLAIN_PERSON_SELECT, shadowOf(select).getResultCode());
		ServiceTests.answer(screen, ComplainActivity.COMPLAIN_PERSON_SELECT, shadowOf(select).getResultIntent());
		assertEquals("王建国", ((TextView) screen.findViewById(R.id.complainPersonText)).getText().toString());

		((EditText) screen.findViewById(R.id.contentEdit)).setText("师傅迟到了两小时");
		ServiceTests.takePhoto(screen);
		screen.findViewById(R.id.complainSubmitBtn).performClick();
		TestSupport.waitForToast("提交成功");

		JSONObject complaint = Store.find("complaints", "complaintcontent", "师傅迟到了两小时");
		// The complaint stores the chosen person's id, "1003", not the name shown on the form.
		assertEquals("1003", complaint.getString("complainobject"));
		assertEquals(1, complaint.getJSONArray("images").length());
	}
}
