/*
 * Tests of the splash screen. Each waits with nextScreen until some activity is started, advancing
 * the clock in 100 ms steps. The first test starts once as a guest and once with a stored account.
 * The second uses a versions row to offer an update, then cancels it or confirms it and checks the
 * downloaded package. The third replaces the getVersionUpdate op with odd answers and puts the
 * default op back afterwards. Store.reset after each test removes the rows a test added.
 */
package com.elnevex.hxj.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.StringUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.ChatServer;
import backend.Store;
import backend.VersionOps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void tearDown() {
		Store.reset();
	}

	/** Runs the main looper until some screen is started, moving the clock past the splash's 2 s. */
	static Intent nextScreen() {
		// Each poll idles the main looper for 100 ms and takes the next activity started on the
		// application. Repeated polls move the clock past the splash delay.
		final Intent[] started = new Intent[1];
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				started[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	@Test
	public void startOpensTheTabsAsGuestOrLogsInWithTheStoredAccount() {
		LaunchActivity splash = TestSupport.launch(LaunchActivity.class, null);
		// With no stored account the app opens as a guest, and the user id stays the device id.
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(MyApplication.getInstance().isHasLogin());
		assertEquals(StringUtil.getDeviceId(), UserPrefs.getUserId());

		// With a stored account and password, the next start logs in, sets the user to 1001, and
		// connects to chat.
		UserPrefs.setUserAccount("13800000001");
		UserPrefs.setUserPwd("123456");
		splash = TestSupport.launch(LaunchActivity.class, null);
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(MyApplication.getInstance().isHasLogin());
		assertEquals("1001", UserPrefs.getUserId());
		assertEquals("张三", UserPrefs.getUser().getUserName());
		TestSupport.waitFor(() -> ChatServer.isOnline("1001"));
	}

	@Test
	public void anOfferedUpdateIsDownloadedOnConfirmAndSkippedOnCancel() throws Exception {
		// A stored version with versionCode 2 makes the splash offer an update dialog.
		Store.update("versions", "1", new JSONObject().put("versionCode", 2));
		TestSupport.launch(LaunchActivity.class, null);
		Dialog offer = waitForDialog(0);
		offer.findViewById(R.id.dialogNegativeButton).performClick();
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());

		// External storage is reported as mounted before confirming, since the download path is
		// under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.launch(LaunchActivity.class, null);
		// The cancelled dialog from the first launch is still counted among the shown dialogs, so
		// the new offer is at index 1.
		offer = waitForDialog(1);
		offer.findViewById(R.id.dialogPositiveButton).performClick();
		// After the download, the app starts an install view of the package, and its bytes must
		// equal the stub file served by the backend.
		Intent install = nextScreen();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("hxj.apk", apk.getName());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/static/apk/hxj.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aVersionAnswerWithoutDataOrWithAnEmptyBodyStillOpensTheTabs() throws Exception {
		Backend.start();
		try {
			// An answer with code 1 but no data field.
			Backend.op("getVersionUpdate", req -> new JSONObject().put("code", 1));
			TestSupport.launch(LaunchActivity.class, null);
			assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());

			// This override makes the answer serialize to an empty body. Both odd answers must
			// still lead to MainActivity.
			Backend.op("getVersionUpdate", req -> new JSONObject() {
				@Override
				public String toString() {
					return "";
				}
			});
			TestSupport.launch(LaunchActivity.class, null);
			assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		} finally {
			// Registers the default version op again even when an assertion fails.
			VersionOps.register();
		}
	}

	/**
	 * Waits until more than `before` dialogs have been shown, then returns the one at index
	 * before. For example, before = 1 returns the second dialog.
	 */
	private static Dialog waitForDialog(final int before) {
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getShownDialogs().size() > before;
			}
		});
		return ShadowDialog.getShownDialogs().get(before);
	}
}
