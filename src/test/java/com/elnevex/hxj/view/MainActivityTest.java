/*
 * Robolectric tests of the main screen's four tabs and its "my" tab, starting either as a guest or
 * after a login. The login is either written straight into UserPrefs and MyApplication or done
 * through ChatTestSupport. The helpers build MainActivity against the Backend test server, switch
 * to the my tab and drain the main looper. They then poll for a text or for the next started
 * intent, so each assertion runs only after the asynchronous loads finish. The logout test goes
 * from the settings screen back through the activity result and then a fresh launch. It checks
 * that the server token, the chat presence, the unread badge and the stored token no longer belong
 * to user 1001.
 */
package com.elnevex.hxj.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.ChatTestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.view.login.LoginActivity;
import com.elnevex.hxj.view.message.ui.MessageCenterMainActivity;
import com.elnevex.hxj.view.my.fitmentorder.ui.FitmentOrderActivity;
import com.elnevex.hxj.view.my.fitting.ui.FittingActivity;
import com.elnevex.hxj.view.my.serveorder.ui.ServeOrderActivity;
import com.elnevex.hxj.view.my.setting.SettingActivity;
import com.elnevex.hxj.view.my.supplementorder.SupplementOrderActivity;
import com.elnevex.hxj.view.my.ui.MyInfoDetailActivity;
import com.elnevex.hxj.view.service.community.ui.CommunityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The state a login leaves: the server's token and user id, logged in. */
	private static String loggedIn() {
		// Backend issues the token for user 1001 so later requests are recognised, and the same id
		// is stored as the user id so notices saved under "1001" belong to this user.
		String token = Backend.newToken("1001");
		UserPrefs.setToken(token);
		UserPrefs.setUserAccount("13800000001");
		UserPrefs.setUserPwd("123456");
		UserPrefs.setUserId("1001");
		MyApplication.getInstance().setHasLogin(true);
		return token;
	}

	/**
	 * Starts the backend, fully sets up MainActivity, clicks the my tab and idles the main looper
	 * so the tab switch has run before the caller looks up views. The controller is returned
	 * rather than the activity so a test can pause and resume it.
	 */
	private static ActivityController<MainActivity> myTab() {
		Backend.start();
		ActivityController<MainActivity> tabs = Robolectric.buildActivity(MainActivity.class).setup();
		tabs.get().findViewById(R.id.myTabRtLayout).performClick();
		shadowOf(tabs.get().getMainLooper()).idle();
		return tabs;
	}

	/**
	 * Polls until the view is shown and holds exactly the given text. If TestSupport.waitFor gives
	 * up with an AssertionError, the catch asserts again against "visibility text", e.g. expected
	 * "1" but was "false 1", so the failure reports both.
	 */
	private static void waitForText(final Activity screen, final int id, final String text) {
		try {
			TestSupport.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					TextView view = (TextView) screen.findViewById(id);
					return view.isShown() && view.getText().toString().equals(text);
				}
			});
		} catch (AssertionError e) {
			TextView view = (TextView) screen.findViewById(id);
			assertEquals(text, view.isShown() + " " + view.getText());
		}
	}

	/**
	 * Clicks the view and returns the class name of whichever activity TestSupport.waitForStarted
	 * reports as started next.
	 */
	private static String opened(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return TestSupport.waitForStarted().getComponent().getClassName();
	}

	@Test
	public void theFourTabsSwitch() {
		// No login is done first, so the my tab is expected to show the guest label 登录/注册.
		MainActivity main = TestSupport.launch(MainActivity.class, null);
		View tabs = main.findViewById(R.id.fragment);
		// tab and shows are parallel arrays: shows[j] should appear in the fragment container only
		// while tab[j] is the selected tab.
		int[] tab = { R.id.homeTabRtLayout, R.id.featureTabRtLayout, R.id.serviceTabRtLayout, R.id.myTabRtLayout };
		String[] shows = { "佛山市", "精选", "服务", "登录/注册" };
		// Walks the tabs from last to first. After each click, exactly the clicked tab is selected
		// and only its own label is found in the container.
		for (int i = tab.length - 1; i >= 0; i--) {
			main.findViewById(tab[i]).performClick();
			shadowOf(main.getMainLooper()).idle();
			for (int j = 0; j < tab.length; j++) {
				assertEquals(i == j, main.findViewById(tab[j]).isSelected());
				// Both strings get newlines around the label, so shows[j] matches only when
				// bounded by newlines in the collected text, not as part of a longer text.
				assertEquals(i == j, ("\n" + TestSupport.texts(tabs)).contains("\n" + shows[j] + "\n"));
			}
		}
	}

	@Test
	public void myTabShowsTheProfileAndBadgeAndOpensEachEntry() {
		// Clears the chat state before a notice is saved, so the badge counts only the notice
		// added here.
		ChatTestSupport.reset();
		loggedIn();
		RecMessageItem unread = new RecMessageItem();
		unread.setMsgId("m1");
		// One unread notice from 1002 to 1001 is stored before the screen opens, which is why the
		// badge is expected to read "1".
		NoticeManager.getInstance(MyApplication.getContext()).saveNotice("1001", "1002", unread);
		MainActivity main = myTab().get();
		// The name, the account and the badge appear only after loading, so each one is waited for
		// rather than asserted at once.
		waitForText(main, R.id.myNameText, "张三");
		waitForText(main, R.id.accountsText, "账号：13800000001");
		waitForText(main, R.id.messageUnreadText, "1");

		assertEquals(MyInfoDetailActivity.class.getName(), opened(main, R.id.avatarImg));
		assertEquals(FitmentOrderActivity.class.getName(), opened(main, R.id.fitmentOrderRtLayout));
		assertEquals(SupplementOrderActivity.class.getName(), opened(main, R.id.supplementOrderRtLayout));
		assertEquals(ServeOrderActivity.class.getName(), opened(main, R.id.serviceOrderRtLayout));
		assertEquals(FittingActivity.class.getName(), opened(main, R.id.fitmentProgressRtLayout));
		assertEquals(MessageCenterMainActivity.class.getName(), opened(main, R.id.myMessageRtLayout));
		// The dynamic entry is checked apart from opened() because its intent must also carry the
		// isMyDynamic flag set to true.
		main.findViewById(R.id.myDynamicRtLayout).performClick();
		Intent dynamic = TestSupport.waitForStarted();
		assertEquals(CommunityActivity.class.getName(), dynamic.getComponent().getClassName());
		assertTrue(dynamic.getBooleanExtra("isMyDynamic", false));
		assertEquals(SettingActivity.class.getName(), opened(main, R.id.settingRtLayout));
	}

	@Test
	public void aGuestIsAskedToLogInFirst() {
		// No login helper runs here, so the my tab opens for a guest and hides the account line.
		MainActivity main = myTab().get();
		assertEquals(View.GONE, main.findViewById(R.id.accountsText).getVisibility());
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.avatarImg));
		int[] entries = { R.id.fitmentOrderRtLayout, R.id.supplementOrderRtLayout, R.id.serviceOrderRtLayout,
				R.id.fitmentProgressRtLayout, R.id.myDynamicRtLayout };
		for (int entry : entries) {
			main.findViewById(entry).performClick();
			// A guest's click shows a dialog instead of starting anything. getNextStartedActivity
			// also removes what it returns, so each pass only sees intents from its own clicks.
			assertNull(shadowOf(main).getNextStartedActivity());
			// Only the dialog's positive button leads on, and it must open LoginActivity.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
					.getClassName());
		}
	}

	@Test
	public void logOutFromTheSettingsThenStartAsGuest() {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		// Drains that intent so the following waitForStarted calls see only intents started by
		// this test's clicks.
		TestSupport.waitForStarted(); // the main tabs that the login opened
		// Kept so the server can later be asked whether this token still maps to a user.
		String token = UserPrefs.getToken();
		ActivityController<MainActivity> tabs = myTab();
		MainActivity main = tabs.get();
		waitForText(main, R.id.myNameText, "张三");
		// Waits until the badge is shown, so its absence after the logout reflects the logout
		// itself.
		TestSupport.waitFor(() -> main.findViewById(R.id.messageUnreadText).isShown());
		main.findViewById(R.id.settingRtLayout).performClick();
		Intent settings = TestSupport.waitForStarted();
		// Pausing here pairs with the resume further down, which drives the main screen through
		// its resume path after the logout.
		tabs.pause();
		// The settings screen is built from the exact intent the tab started, and the same intent
		// is later given back to receiveResult.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		setting.findViewById(R.id.logoutBtn).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return setting.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		// Checks the logout on the server side: the saved token no longer resolves to a user, and
		// user 1001 is no longer online in the chat server.
		TestSupport.waitFor(() -> Backend.userIdOf(token) == null);
		TestSupport.waitFor(() -> !ChatServer.isOnline("1001"));
		// Hands the settings result back to the main activity using the same request intent.
		// Afterwards the name line must show the guest label and the account line must be gone.
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("登录/注册", ((TextView) main.findViewById(R.id.myNameText)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.accountsText).getVisibility());
		// 之后读的都是游客自己的消息：没有未读数，我的消息里没有会话（异步任务就地执行，界面空闲时已加载完）
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		tabs.resume();
		shadowOf(main.getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.messageUnreadText).isShown());
		MessageCenterMainActivity centre = TestSupport.launch(MessageCenterMainActivity.class, new Intent());
		shadowOf(main.getMainLooper()).idle();
		assertEquals(2, ((ListView) centre.findViewById(R.id.recentMessageListView)).getAdapter().getCount());

		// A fresh launch through LaunchActivity must route to MainActivity as a guest, with the
		// login flag false and the stored token empty.
		TestSupport.launch(LaunchActivity.class, null);
		assertEquals(MainActivity.class.getName(), LaunchTest.nextScreen().getComponent().getClassName());
		assertFalse(MyApplication.getInstance().isHasLogin());
		assertEquals("", UserPrefs.getToken());
	}
}
