/*
 * Exercises the community feed screen. It covers the public feed, newest first, with a next page
 * loaded by a pull at the bottom, and a retry after a failed page load. It also covers the
 * my-posts mode selected by the isMyDynamic extra and its empty marker, praise and its withdrawal,
 * commenting and deleting one's own comment, publishing, and the full-screen picture viewer.
 * Helpers item and row convert data indexes to adapter positions by adding the header count.
 * waitForRows counts data rows by subtracting both headers and footers. Tests that act as a user
 * call ServiceTests.login; the browsing tests only reset the backend.
 */
package com.elnevex.hxj.view.service.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.service.ServiceTests;
import com.elnevex.hxj.view.service.community.model.CommunityItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.Req;
import backend.ServiceOps;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

	/**
	 * Waits for an exact row count; if the backend serves a different number the wait never
	 * succeeds.
	 */
	private static CommunityActivity open(boolean mine, final int rows) {
		CommunityActivity screen = TestSupport.launch(CommunityActivity.class,
				new Intent().putExtra("isMyDynamic", mine));
		waitForRows(screen, rows);
		return screen;
	}

	private static void waitForRows(CommunityActivity screen, final int rows) {
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	private static CommunityItem item(CommunityActivity screen, int index) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// getItemAtPosition takes adapter positions, which start with the header views.
		return (CommunityItem) list.getItemAtPosition(index + list.getHeaderViewsCount());
	}

	/** A row view bound by the screen's adapter, as the list shows it. */
	private static View row(CommunityActivity screen, int index) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// A null convertView binds a fresh row on every call, so tests fetch the row again to see
		// state changed after a click.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void browseNewestFirstAndPageOn() {
		Backend.start();
		Store.reset();
		CommunityActivity screen = open(false, 10);
		assertEquals("今天完成了客厅的水电改造，布线整齐。", item(screen, 0).getContent());
		assertEquals("王建国", item(screen, 0).getUserName());
		assertEquals(2, item(screen, 0).getImages().size());

		// Scrolls near the end and runs the main looper for 100 ms. It then plays an upward drag
		// from y 300 to 100 and an idle scroll state to trigger the bottom refresh, which takes
		// the feed from 10 to 12 rows.
		RefreshListView list = (RefreshListView) screen.findViewById(R.id.listView);
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(screen, 12);
		assertEquals("欢迎来到微社区，装修中的问题都可以在这里交流。", item(screen, 11).getContent());
	}

	/** A next page that fails is asked for again on the next pull. */
	@Test
	public void failedPageIsAskedForAgain() {
		Backend.start();
		Store.reset();
		CommunityActivity screen = open(false, 10);
		// Takes the list's bottom-refresh listener from its field so the test can start a page
		// load without a gesture.
		RefreshListView.OnBottomRefreshListener pull = ReflectionHelpers.getField(
				screen.findViewById(R.id.listView), "bottomRefreshListener");
		final AtomicInteger asked = new AtomicInteger();
		// Swaps the getDynamics handler for one that counts calls and always fails. The finally
		// block re-registers the normal handlers, so later steps get real pages even if a wait
		// fails.
		Backend.op("getDynamics", req -> {
			asked.incrementAndGet();
			return Req.fail("服务器忙");
		});
		try {
			pull.onRefresh();
			TestSupport.waitFor(() -> asked.get() == 1);
			// Waits until the loading dialog has closed, so the failed request has fully finished
			// before the retry.
			TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ServiceOps.register();
		}
		// The retry must ask for the same page again. Twelve rows, with the oldest post at index
		// 11, show that the failure did not skip a page.
		pull.onRefresh();
		waitForRows(screen, 12);
		assertEquals("欢迎来到微社区，装修中的问题都可以在这里交流。", item(screen, 11).getContent());
	}

	@Test
	public void myPostsOnly() throws Exception {
		ServiceTests.login();
		// In my-posts mode only customer 1001's four posts appear.
		CommunityActivity screen = open(true, 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("张三", item(screen, i).getUserName());
		}
	}

	@Test
	public void emptyMarkGoesOnceThereArePosts() throws Exception {
		ServiceTests.login();
		// A new user with no posts is logged in, so the empty marker is shown at first.
		String newcomer = Store.insert("users", new JSONObject().put("realname", "新用户")).getString("id");
		UserPrefs.setToken(Backend.newToken(newcomer));
		final CommunityActivity screen = TestSupport.launch(CommunityActivity.class,
				new Intent().putExtra("isMyDynamic", true));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(R.id.nullRemindImg).getVisibility() == View.VISIBLE;
			}
		});
		// The post is written straight into the store. Answering the publish screen with RESULT_OK
		// is what makes the feed reload, showing one row and hiding the marker.
		Store.insert("posts", new JSONObject().put("userid", newcomer).put("content", "第一条动态"));
		screen.findViewById(R.id.titleRightImg).performClick();
		ServiceTests.answer(screen, Activity.RESULT_OK, null); // back from publishing
		waitForRows(screen, 1);
		assertEquals(View.GONE, screen.findViewById(R.id.nullRemindImg).getVisibility());
	}

	@Test
	public void praiseThenWithdraw() throws Exception {
		ServiceTests.login();
		final CommunityActivity screen = open(false, 10);
		// The praise view is kept and clicked twice. Praise takes the count from 1 to 2 and
		// appends "张三" after the existing name, joined by "、", and the bound row shows the button
		// as selected.
		View praise = row(screen, 0).findViewById(R.id.praiseText);
		praise.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return item(screen, 0).isPraise();
			}
		});
		assertEquals(2, item(screen, 0).getPraiseCount());
		assertEquals("赵敏、张三", ((TextView) row(screen, 0).findViewById(R.id.praiseNameText)).getText().toString());
		assertTrue(row(screen, 0).findViewById(R.id.praiseText).isSelected());

		// Withdrawing takes the count back to 1 and removes the praise record keyed "12/1001".
		praise.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !item(screen, 0).isPraise();
			}
		});
		assertEquals(1, item(screen, 0).getPraiseCount());
		assertNull(Store.find("praises", "key", "12/1001"));
	}

	@Test
	public void commentThenDeleteOwnComment() throws Exception {
		ServiceTests.login();
		final CommunityActivity screen = open(false, 10);
		// The comment box opens as a popup window. Sending raises the post's comment count from 2
		// to 3, and the saved comment carries user id 1001.
		row(screen, 0).findViewById(R.id.commentText).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.commentContentEdit)).setText("水电走线很规范");
		popup.findViewById(R.id.sendBtn).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return item(screen, 0).getCommentCount() == 3;
			}
		});
		assertEquals("1001", Store.find("comments", "content", "水电走线很规范").getString("userid"));

		// 赵敏's comment only opens the comment box; 张三's own "做得真细致！" (the first line) is deleted
		PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) row(screen, 0).findViewById(R.id.commentListView)).performItemClick(null, 1, 0);
		assertNotSame(first, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		((ListView) row(screen, 0).findViewById(R.id.commentListView)).performItemClick(null, 0, 0);
		ServiceTests.confirmDialog();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return item(screen, 0).getCommentCount() == 2;
			}
		});
		assertNull(Store.find("comments", "id", "1"));
	}

	@Test
	public void publishTextWithPicture() throws Exception {
		ServiceTests.login();
		final CommunityActivity screen = open(false, 10);
		screen.findViewById(R.id.titleRightImg).performClick();
		// peek leaves the intent queued so the later ServiceTests.answer can take it.
		PublishActivity publish = (PublishActivity) TestSupport.open(shadowOf(screen).peekNextStartedActivity());
		((EditText) publish.findViewById(R.id.contentEdit)).setText("阳台改成了书房");
		ServiceTests.takePhoto(publish);
		publish.findViewById(R.id.sendBtn).performClick();
		TestSupport.waitForToast("提交成功");
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

		// Answering the feed with RESULT_OK makes it reload. The new post, with its one picture,
		// is then expected at the top.
		ServiceTests.answer(screen, Activity.RESULT_OK, null);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "阳台改成了书房".equals(item(screen, 0).getContent());
			}
		});
		assertEquals(1, item(screen, 0).getImages().size());
	}

	@Test
	public void postPicturesFullScreen() throws Exception {
		ServiceTests.login();
		CommunityActivity screen = open(false, 10);
		((GridView) row(screen, 0).findViewById(R.id.communityGridView)).performItemClick(null, 1, 0);
		Intent show = shadowOf(screen).peekNextStartedActivity();
		assertEquals(1, show.getIntExtra("index", 0));
		ShowImageActivity viewer = (ShowImageActivity) TestSupport.open(show);
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.titleText)).getText().toString());
	}

}
