/*
 * Robolectric tests of two city pickers. The first is the lettered city list started from the home
 * fragment, whose result sets the home page's city. The second is the two-column city and district
 * picker. Both tests tap rows through click() and read the result intent each picker sets.
 */
package com.elnevex.hxj.view.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.view.MainActivity;
import com.elnevex.hxj.view.home.city.ui.CitySelectedActivity;
import com.elnevex.hxj.view.home.cityarea.ui.CityAreaSelectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityPickersTest {

	/**
	 * Builds the row view from the adapter so the item listener gets a real view. The position is
	 * also passed as the id.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void letterListJumpsAndReturnsTheCityToTheHomePage() {
		MainActivity main = TestSupport.launch(MainActivity.class, null);
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Started from the home fragment with request code 10, so that main can later deliver the
		// result back to it.
		home.startActivityForResult(new Intent(main, CitySelectedActivity.class), 10);
		Intent request = TestSupport.waitForStarted();
		Activity cities = TestSupport.open(request);

		// 按索引条上的G：列表跳到广州市
		View sideBar = cities.findViewById(R.id.sideBar);
		// The touch lands at 7.5/27 of the side bar's height, e.g. a height of 540 gives y = 150.
		float y = sideBar.getHeight() * 7.5f / 27;
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) cities.findViewById(R.id.listView);
		// The list scrolled so that position 7 is the first visible row. Clicking it returns 广州市.
		assertEquals(7, list.getFirstVisiblePosition());

		click(list, 7);
		assertEquals("广州市", shadowOf(cities).getResultIntent().getStringExtra("cityName"));
		// The result is handed back to main by hand, with the same request intent, after which the
		// home fragment shows the chosen city.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("广州市", ((TextView) home.getView().findViewById(R.id.selectedCityText)).getText().toString());
	}

	@Test
	public void cityAndDistrictPickerReturnsBoth() {
		Activity picker = TestSupport.launch(CityAreaSelectedActivity.class, null);
		final ListView left = (ListView) picker.findViewById(R.id.leftListView);
		final ListView right = (ListView) picker.findViewById(R.id.rightListView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the left adapter is set and the right list has entries, since both
				// load after the screen opens.
				return left.getAdapter() != null && right.getAdapter().getCount() > 0;
			}
		});
		assertEquals(2, left.getAdapter().getCount());
		assertEquals("禅城区", right.getAdapter().getItem(0));

		click(left, 1);
		// Picking the second city shows its six districts. The fourth one, 天河区, is returned
		// together with the city.
		assertEquals(6, right.getAdapter().getCount());
		click(right, 3);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("广州市", result.getStringExtra("city"));
		assertEquals("天河区", result.getStringExtra("area"));
	}
}
