/*
 * Under Robolectric, with the in-JVM backend started, checks that each of the six cells of the
 * service tab's grid opens its own screen. As a guest, the cells flagged in LOGIN_NEEDED must show
 * a dialog and start nothing; confirming that dialog starts LoginActivity instead. After
 * ServiceTests.login() every cell must open its screen directly.
 */
package com.elnevex.hxj.view.service.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.view.MainActivity;
import com.elnevex.hxj.view.login.LoginActivity;
import com.elnevex.hxj.view.message.ui.CustomerServiceListActivity;
import com.elnevex.hxj.view.service.ServiceTests;
import com.elnevex.hxj.view.service.community.ui.CommunityActivity;
import com.elnevex.hxj.view.service.complain.ComplainActivity;
import com.elnevex.hxj.view.service.repair.RepairActivity;
import com.elnevex.hxj.view.service.subscribe.SubscribeActivity;
import com.elnevex.hxj.view.service.team.ui.ProjectTeamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {
	/**
	 * Index i is the activity expected from grid position i, and LOGIN_NEEDED is a parallel array,
	 * so both must keep the grid's order and its count of 6.
	 */
	private static final Class<?>[] SCREENS = { SubscribeActivity.class, CustomerServiceListActivity.class,
			ComplainActivity.class, RepairActivity.class, ProjectTeamActivity.class, CommunityActivity.class };
	private static final boolean[] LOGIN_NEEDED = { true, false, true, true, true, false };

	/**
	 * getNextStartedActivity removes the intent it returns. Each call therefore yields the next
	 * unchecked start, or null once the queue is empty, and the assertions below depend on that.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachCellOpensItsScreenAndTheGatedOnesAskAGuestToLogIn() throws Exception {
		Backend.start();
		MainActivity main = TestSupport.launch(MainActivity.class, null);
		main.findViewById(R.id.serviceTabRtLayout).performClick();
		// Runs the tasks posted to the main looper so the service grid is filled before its
		// adapter is counted.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.serviceGridView);
		assertEquals(6, grid.getAdapter().getCount());
		// Empties the queue so that the first started() in the loop sees only what the clicked
		// cell launched.
		while (started() != null) {
			// screens started while the home tab loaded
		}

		for (int i = 0; i < SCREENS.length; i++) {
			grid.performItemClick(null, i, 0);
			if (LOGIN_NEEDED[i]) {
				Dialog remind = ShadowDialog.getLatestDialog();
				assertTrue(remind.isShowing());
				// Null here proves the gated cell launched nothing before its prompt was
				// confirmed.
				assertNull(started());
				ServiceTests.confirmDialog();
				assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
			} else {
				assertEquals(SCREENS[i].getName(), started().getComponent().getClassName());
			}
		}

		ServiceTests.login();
		// Logged in, the gated cells must now skip the dialog and open their screens like the
		// others.
		for (int i = 0; i < SCREENS.length; i++) {
			grid.performItemClick(null, i, 0);
			assertEquals(SCREENS[i].getName(), started().getComponent().getClassName());
		}
	}
}
