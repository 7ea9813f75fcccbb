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
import com.elnevex.hxj.view.service.ServiceTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfomationActivityTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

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
		assertEquals("tel:13800000003", TestSupport.waitForStarted().getDataString());
		screen.findViewById(R.id.chatOperateText).performClick();
		Intent chat = TestSupport.waitForStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1003", chat.getStringExtra("sendId"));

		screen.findViewById(R.id.photoInfoRtLayout).performClick();
		PhotoManageActivity photos = (PhotoManageActivity) TestSupport.open(TestSupport.waitForStarted());
		GridView grid = (GridView) photos.findViewById(R.id.photoGrid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 0);
		ActivityController<ShowImageActivity> viewer = Robolectric.buildActivity(ShowImageActivity.class,
				TestSupport.waitForStarted()).setup();
		assertEquals("2/2", text(viewer.get().getWindow().getDecorView(), R.id.titleText));
		viewer.destroy(); // the grid still shows both photos, and the next tap opens the viewer again
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(0, TestSupport.waitForStarted().getIntExtra("index", -1));

		screen.findViewById(R.id.workTypeInfoRtLayout).performClick();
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
}
