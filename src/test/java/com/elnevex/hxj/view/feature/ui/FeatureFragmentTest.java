/*
 * Robolectric tests of the featured-homes tab of MainActivity and of its detail and picture viewer
 * screens. openFeatureTab launches MainActivity, switches to the tab and keeps the fragment's
 * ListView in the list field, which rows(), row() and waitForRows() read. Cached JSON in
 * SharedPrefsHelper is checked inside synchronized (Store.class), so backend code that locks on
 * Store waits until the cache has been checked. The test then waits for the two server rows. The
 * praise test logs in by writing a token and the login flag directly.
 */
package com.elnevex.hxj.view.feature.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.SharedPrefsHelper;
import com.elnevex.hxj.view.MainActivity;
import com.elnevex.hxj.view.feature.model.FeatureDetailItem;
import com.elnevex.hxj.view.feature.model.FeatureItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeatureFragmentTest {

	/**
	 * Set by openFeatureTab or directly by a test. Every row helper reads it, so one of these must
	 * run first.
	 */
	private ListView list;

	/** Opens the featured tab of the main screen (the fragment added last). */
	private void openFeatureTab() {
		MainActivity main = TestSupport.launch(MainActivity.class, null);
		main.findViewById(R.id.featureTabRtLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView()
				.findViewById(R.id.listView);
	}

	/** The rows shown, without the pull-down header and the footer. */
	private int rows() {
		// For example, 1 header, 2 rows and 1 footer make 4 adapter items, and this returns 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits for the server's rows. */
	private void waitForRows(final int count) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also requires the first row's view to exist, because the tests read child views
				// of row(0) right after waiting.
				return rows() == count && row(0) != null;
			}
		});
	}

	private View row(int position) {
		// getChildAt indexes only the views on screen, so the header count is added and the first
		// visible position subtracted. With one header and no scrolling, row 0 is child 1.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/**
	 * Joins the text of every toast shown so far, not only the last, so the replies to two rapid
	 * clicks can both be found.
	 */
	private static String toasts() {
		StringBuilder out = new StringBuilder();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			out.append(TestSupport.texts(toast.getView()));
		}
		return out.toString();
	}

	@Test
	public void featuredHomesShowTheCacheFirstThenTheirPicturesFullScreen() {
		new SharedPrefsHelper().putStringValue("Feature_cache_data",
				"{\"rows\":[{\"id\":\"9\",\"projectname\":\"缓存楼盘\",\"number\":\"0\",\"ispraise\":\"0\",\"images\":[]}]}");
		synchronized (Store.class) {
			openFeatureTab();
			assertEquals(1, rows());
			// Adapter item 1 is the first data row because position 0 is the header.
			assertEquals("缓存楼盘", ((FeatureItem) list.getAdapter().getItem(1)).getProjectname());
		}
		waitForRows(2);
		assertEquals("碧桂园·翡翠湾", ((TextView) row(0).findViewById(R.id.projectNameText)).getText().toString());
		assertEquals("三室两厅   120㎡", ((TextView) row(0).findViewById(R.id.houseInfoText)).getText().toString());

		// Position 1 is the first data row after the header. Its viewer opens at the first of two
		// pictures.
		list.performItemClick(row(0), 1, 1);
		Activity pictures = TestSupport.open(TestSupport.waitForStarted());
		TextView title = (TextView) pictures.findViewById(R.id.titleText);
		TextView desc = (TextView) pictures.findViewById(R.id.descText);
		assertEquals("1/2", title.getText().toString());
		assertEquals("客厅：浅色布艺沙发配原木茶几", desc.getText().toString());
		((ViewPager) pictures.findViewById(R.id.imageViewPager)).setCurrentItem(1);
		assertEquals("2/2", title.getText().toString());
		assertEquals("主卧：整面衣柜，收纳充足", desc.getText().toString());
	}

	@Test
	public void praiseNeedsALoginAndCountsOncePerUser() {
		openFeatureTab();
		waitForRows(2);
		row(0).findViewById(R.id.praiseLayout).performClick();
		// A guest's praise is refused with a toast asking to log in.
		assertEquals("请先登录", TestSupport.lastToast().trim());

		UserPrefs.setToken(Backend.newToken("1001"));
		MyApplication.getInstance().setHasLogin(true);
		// Reopens the tab after the login, so the rows are loaded again with this user's token.
		// The first home then shows 2 praises.
		openFeatureTab();
		waitForRows(2);
		assertEquals("2", ((TextView) row(0).findViewById(R.id.praiseText)).getText().toString());
		// 答复到达前连点两次：服务器只记一次，第二次被拒绝
		row(0).findViewById(R.id.praiseLayout).performClick();
		row(0).findViewById(R.id.praiseLayout).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toasts().contains("提交成功") && toasts().contains("提交失败:您已经赞过了");
			}
		});
		// Only one of the two clicks counts: the shown count goes from 2 to 3 and Store holds
		// three praise rows for choice 1. A third click is refused locally.
		assertEquals("3", ((TextView) row(0).findViewById(R.id.praiseText)).getText().toString());
		assertTrue(row(0).findViewById(R.id.praiseLayout).isSelected());
		assertEquals(3, Store.filter("choicepraises", "choiceid", "1").length());
		row(0).findViewById(R.id.praiseLayout).performClick();
		assertEquals("您已经赞过了", TestSupport.lastToast().trim());
		// Resets the shared Store after this test recorded a praise in it.
		Store.reset();
	}

	@Test
	public void detailListsTheRoomsAndOpensThePictureAtTheTappedRoom() throws Exception {
		ArrayList<FeatureDetailItem> rooms = new ArrayList<FeatureDetailItem>();
		rooms.add(new FeatureDetailItem(new JSONObject().put("imagesequence", "1").put("imagedescription", "客厅")));
		rooms.add(new FeatureDetailItem(new JSONObject().put("imagesequence", "2").put("imagedescription", "主卧")));
		Intent intent = new Intent().putExtra("list", rooms).putExtra("showimageurl", "");
		FeatureDetailActivity detail = TestSupport.launch(FeatureDetailActivity.class, intent);
		list = (ListView) detail.findViewById(R.id.listView);
		// Position 3 shows the second room, whose sequence is 2 and whose description is 主卧.
		View room = list.getAdapter().getView(3, null, list);
		assertEquals("2", ((TextView) room.findViewById(R.id.roomText)).getText().toString());
		assertEquals("主卧", ((TextView) room.findViewById(R.id.roomDesText)).getText().toString());

		list.performItemClick(room, 3, 3);
		Intent pictures = TestSupport.waitForStarted();
		assertEquals(FeatureShowImageActivity.class.getName(), pictures.getComponent().getClassName());
		// The viewer receives the tapped room's zero-based index, 1, together with the whole list
		// of two rooms.
		assertEquals(1, pictures.getIntExtra("index", 0));
		assertEquals(2, ((java.util.List<?>) pictures.getSerializableExtra("list")).size());
	}

	@Test
	public void aHomeWithoutPicturesOpensAnEmptyViewer() {
		Activity pictures = TestSupport.launch(FeatureShowImageActivity.class,
				new Intent().putExtra("list", new ArrayList<FeatureDetailItem>()));
		// With an empty list, the title stays empty instead of showing a counter such as "1/2".
		assertEquals("", ((TextView) pictures.findViewById(R.id.titleText)).getText().toString());
	}
}
