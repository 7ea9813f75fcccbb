/*
 * Robolectric tests of a user's profile screen and the screens it opens: the photo grid and
 * viewer, work-type grades and customer reviews, run against the Backend test server after
 * ServiceTests.login. Lists are checked with loaded(), which polls until the adapter count equals
 * the expected data rows plus two. Tests that make an operation fail swap in a failing handler
 * through Backend.op. They restore the handlers with ServiceOps.register in a finally block, so a
 * failed assertion does not leave the failure in place for later tests.
 */
package com.elnevex.hxj.view.base.userinfo.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.service.ServiceTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Req;
import backend.ServiceOps;
import backend.Store;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfomationActivityTest {

	/**
	 * Reads the text of a TextView found under the given parent, whether that parent is a page, a
	 * list row or a window's decor view.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the list's adapter holds count data rows plus the two extra rows, e.g. count 3
	 * waits for 5. The first data row then sits at adapter position 1.
	 */
	private static ListView loaded(Activity screen, final int count) {
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count + 2; // header and footer rows
			}
		});
		return list;
	}

	@Test
	public void aWorkersProfile() throws Exception {
		ServiceTests.login();
		// The page stays hidden until the profile of user 1003 has loaded, so the test waits for
		// it to become visible before reading the fields.
		final PersonalInfomationActivity screen = TestSupport.launch(PersonalInfomationActivity.class,
				new Intent().putExtra("userId", "1003").putExtra("userName", "王建国"));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.personalInfoLayout).getVisibility() == View.VISIBLE;
			}
		});
		View page = screen.findViewById(R.id.personalInfoLayout);
		assertEquals("13800000003", text(page, R.id.telephoneText));
		assertEquals("水电工", text(page, R.id.workTypeText));
		assertEquals("8年", text(page, R.id.seniorityText));
		assertEquals("4.5分", text(page, R.id.reviewsScoreText));

		screen.findViewById(R.id.makeCallText).performClick();
		// The call button starts an intent whose data is the tel: URI of the number shown on the
		// page.
		assertEquals("tel:13800000003", TestSupport.waitForStarted().getDataString());
		screen.findViewById(R.id.chatOperateText).performClick();
		Intent chat = TestSupport.waitForStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent passes the profile's user id as sendId.
		assertEquals("1003", chat.getStringExtra("sendId"));

		screen.findViewById(R.id.photoInfoRtLayout).performClick();
		PhotoManageActivity photos = (PhotoManageActivity) TestSupport.open(TestSupport.waitForStarted());
		GridView grid = (GridView) photos.findViewById(R.id.photoGrid);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping position 1 opens the viewer at the second of two photos, which gives the title
		// "2/2".
		grid.performItemClick(null, 1, 0);
		// The viewer is built from the started intent so it can be destroyed again.
		ActivityController<ShowImageActivity> viewer = Robolectric.buildActivity(ShowImageActivity.class,
				TestSupport.waitForStarted()).setup();
		assertEquals("2/2", text(viewer.get().getWindow().getDecorView(), R.id.titleText));
		viewer.destroy(); // the grid still shows both photos, and the next tap opens the viewer again
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The index extra carries the tapped position. The default of -1 makes a missing extra
		// fail the check.
		assertEquals(0, TestSupport.waitForStarted().getIntExtra("index", -1));

		screen.findViewById(R.id.workTypeInfoRtLayout).performClick();
		// The worker has two grades, and the first data row, at position 1, shows 四级.
		ListView grades = loaded(TestSupport.open(TestSupport.waitForStarted()), 2);
		assertEquals("四级", text(grades.getAdapter().getView(1, null, grades), R.id.levelText));

		screen.findViewById(R.id.reviewsRtLayout).performClick();
		Intent reviewsIntent = TestSupport.waitForStarted();
		assertEquals("1003", reviewsIntent.getStringExtra("workerId"));
		ListView reviews = loaded(TestSupport.open(reviewsIntent), 3);
		assertEquals("修得很快，态度也好", text(reviews.getAdapter().getView(1, null, reviews), R.id.reviewsContentText));
	}

	@Test
	public void ownProfileHasNoCallOrChatAndFromAChatNoChatButton() throws Exception {
		ServiceTests.login();
		final PersonalInfomationActivity own = TestSupport.launch(PersonalInfomationActivity.class,
				new Intent().putExtra("userName", "张三"));
		final PersonalInfomationActivity fromChat = TestSupport.launch(PersonalInfomationActivity.class,
				new Intent().putExtra("userId", "1003").putExtra("userName", "王建国").putExtra("operate", "chat"));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return own.findViewById(R.id.personalInfoLayout).getVisibility() == View.VISIBLE
						&& fromChat.findViewById(R.id.personalInfoLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, own.findViewById(R.id.operateLayout).getVisibility());
		assertEquals(View.VISIBLE, fromChat.findViewById(R.id.makeCallText).getVisibility());
		assertEquals(View.GONE, fromChat.findViewById(R.id.chatOperateText).getVisibility());
	}

	@Test
	public void aReviewWithoutAScoreShowsNoPoints() throws Exception {
		ServiceTests.login();
		// This review has no score field. With the three reviews loaded for 1003 in the first
		// test, it becomes the fourth row at adapter position 4 and shows 0.0分.
		Store.insert("workercomments", new JSONObject().put("workerid", "1003").put("customer", "李四")
				.put("content", "还没打分").put("createdate", "2026-10-01"));
		ListView reviews = loaded(TestSupport.launch(CustomerReviewsRecordListActivity.class,
				new Intent().putExtra("workerId", "1003")), 4);
		assertEquals("0.0分", text(reviews.getAdapter().getView(4, null, reviews), R.id.scoreText));
	}

	@Test
	public void gradesAnsweredWithoutRowsLeaveTheListEmpty() throws Exception {
		ServiceTests.login();
		// The grade operation answers with a failure, so the list ends with only its two extra
		// rows and no grades.
		Backend.op("getMyGrade", req -> Req.fail("暂无等级"));
		try {
			WorkTypeGradeActivity grades = TestSupport.launch(WorkTypeGradeActivity.class,
					new Intent().putExtra("userId", "1003"));
			// The latest dialog existing but no longer showing is taken as the sign that the
			// request has finished.
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
					&& !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(2, ((ListView) grades.findViewById(R.id.listView)).getAdapter().getCount());
		} finally {
			ServiceOps.register();
		}
	}

	@Test
	public void aFailedNextPageOfReviewsIsAskedForAgain() throws Exception {
		ServiceTests.login();
		// Ten inserted reviews plus the three already there make 13, so the first page shows 10
		// and the second brings the list to 13.
		for (int i = 1; i <= 10; i++) { // 13 reviews: two pages of ten
			Store.insert("workercomments", new JSONObject().put("workerid", "1003").put("customer", "李四")
					.put("content", "评价" + i).put("score", "4.0").put("createdate", "2026-10-01"));
		}
		CustomerReviewsRecordListActivity screen = TestSupport.launch(CustomerReviewsRecordListActivity.class,
				new Intent().putExtra("workerId", "1003"));
		loaded(screen, 10);
		// The bottom-refresh listener is read from the RefreshListView's private field, so the
		// next page can be requested without scrolling.
		RefreshListView.OnBottomRefreshListener nextPage = ReflectionHelpers
				.getField(screen.findViewById(R.id.listView), "bottomRefreshListener");
		Backend.op("getCustomerEvaluationList", req -> Req.fail("服务器忙"));
		try {
			// This page request fails with a toast. The list reaching 13 after the second
			// onRefresh shows that the failed page was asked for again rather than skipped.
			nextPage.onRefresh();
			TestSupport.waitForToast("服务器忙");
		} finally {
			ServiceOps.register();
		}
		nextPage.onRefresh();
		loaded(screen, 13);
	}
}
