/*
 * Tests the fitting-progress screen, which lists one row per construction day under a single
 * header row and lets the owner comment on days, accept stages with ratings and view photos. Each
 * test logs in, then opens the screen through open, which waits until the list holds the expected
 * number of day rows; row forces a layout so the wanted row exists as a child view. The own plan
 * has 7 day rows, a visitor intent for order 3901 shows 3, and a plan pointed at a stage with no
 * rows shows the empty image. The comment and acceptance results are relayed with receiveResult.
 */
package com.elnevex.hxj.view.my.fitting.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.my.Customer;
import com.elnevex.hxj.view.my.ui.InputContentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FittingActivityTest {

	/**
	 * Only data rows are counted, as adapter count minus header views, so with one header a count
	 * of 8 gives 7. A null intent opens the owner's own plan.
	 */
	private static FittingActivity open(Intent intent, final int rows) {
		final FittingActivity screen = TestSupport.launch(FittingActivity.class, intent);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
		return screen;
	}

	/** The shown row of day entry i (the list has one header row), after laying the list out on it. */
	private static View row(FittingActivity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Selecting i + 1 skips the header row; measuring and laying out at the list's current
		// size makes the list create child views around that position, so getChildAt has something
		// to return.
		list.setSelection(i + 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Children are indexed from the first visible position, so with first visible 2 and i = 3
		// the adapter position 4 is child index 2.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	@Test
	public void ownPlanJumpsToAStageAndShowsPhotos() {
		Customer.login();
		FittingActivity screen = open(null, 7);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressTitleZeroText).getVisibility());
		assertEquals("施工准备", ((TextView) row(screen, 0).findViewById(R.id.dayText)).getText().toString());

		// 泥瓦阶段从第8天开始：第4条
		screen.findViewById(R.id.progressTitleTwoText).performClick();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The click only starts a smooth scroll, and the shadow records its target; position 4
		// counts the header, so it is the fourth day entry.
		assertEquals(4, shadowOf(list).getSmoothScrolledPosition());

		((GridView) row(screen, 1).findViewById(R.id.fittingGridView)).performItemClick(null, 1, 0);
		Intent show = TestSupport.waitForStarted();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(1, show.getIntExtra("index", -1));
		assertEquals(2, SavePicture.imgList.size());
	}

	@Test
	public void commentsAFinishedDay() throws Exception {
		Customer.login();
		final FittingActivity screen = open(null, 7);
		row(screen, 1).findViewById(R.id.commentBtn).performClick();
		Intent started = TestSupport.waitForStarted();
		InputContentActivity input = (InputContentActivity) TestSupport.open(started);
		((TextView) input.findViewById(R.id.contentEdit)).setText("管线排得很整齐");
		input.findViewById(R.id.confirmBtn).performClick();

		// The input screen's result intent is relayed by hand to the fitting screen under the same
		// started intent, and the submission and the 提交成功 toast follow from that.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		TestSupport.waitForToast("提交成功");
		View row = row(screen, 1);
		assertEquals("管线排得很整齐", ((TextView) row.findViewById(R.id.commentContentText)).getText().toString());
		// After a successful comment the row shows the text and hides its comment button, and the
		// day record with id 2 holds the text.
		assertEquals(View.GONE, row.findViewById(R.id.commentBtn).getVisibility());
		assertEquals("管线排得很整齐", Store.find("fittingdays", "id", "2").getString("evaluationcontent"));
	}

	@Test
	public void acceptsAFinishedStageWithThreeRatings() throws Exception {
		Customer.login();
		final FittingActivity screen = open(null, 7);
		row(screen, 2).findViewById(R.id.checkedBtn).performClick();
		Intent started = TestSupport.waitForStarted();
		CheckedAcceptActivity check = (CheckedAcceptActivity) TestSupport.open(started);
		((RatingBar) check.findViewById(R.id.specialtySkillRatBar)).setRating(4);
		((RatingBar) check.findViewById(R.id.workEfficiencyRatBar)).setRating(3);
		((TextView) check.findViewById(R.id.contentEdit)).setText("水电验收合格");
		check.findViewById(R.id.submitBtn).performClick();

		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(check).getResultIntent());
		// The test first waits for the day record with id 3 to be marked evaluated, then for row 2
		// to show the owner's comment block, since the row only changes after the screen reloads.
		TestSupport.waitFor(() -> "1".equals(Store.find("fittingdays", "id", "3").optString("isevaluation")));
		TestSupport.waitFor(() -> row(screen, 2).findViewById(R.id.checkedCommemtRtLayout).getVisibility() == View.VISIBLE);
		View row = row(screen, 2);
		assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.ownerLevelRatBar)).getRating(), 0.01f);
		assertEquals("水电验收合格", ((TextView) row.findViewById(R.id.ownerCommentText)).getText().toString());
	}

	@Test
	public void visitorSeesAShowcasePlanWithoutButtons() {
		Customer.login();
		FittingActivity screen = open(new Intent().putExtra("isVisitor", true).putExtra("orderId", "3901"), 3);
		assertEquals(View.GONE, screen.findViewById(R.id.progressTitleZeroText).getVisibility());
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.commentBtn).getVisibility());
		// Visitor mode hides the stage title and the comment buttons but still shows comments that
		// already exist.
		assertEquals("进度很快", ((TextView) row(screen, 1).findViewById(R.id.commentContentText)).getText().toString());
	}

	@Test
	public void preparationDayWithoutRowsShowsTheEmptyImage() throws Exception {
		Customer.login();
		// Pointing plan 1 at stage C01 of order 3999 leaves no day rows, so the test waits on the
		// empty-state image instead of a row count.
		Store.update("fittingplans", "1", new JSONObject().put("now", "C01").put("orderid", "3999"));
		final FittingActivity screen = TestSupport.launch(FittingActivity.class, null);
		TestSupport.waitFor(() -> screen.findViewById(R.id.nullRemindImg).getVisibility() == View.VISIBLE);
	}
}
