/*
 * Checks the login screen's input checks, a password login with the seeded account 13800000001 /
 * 123456, and guest entry, each ending on the main tabs. The package-level helpers logIn and
 * logsIn are also used by the register and find-password tests, which pass in a login screen of
 * their own.
 */
package com.elnevex.hxj.view.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Types the account and password into the login screen and taps login. */
	static void logIn(Activity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.accountEdit)).setText(mobile);
		((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	/** Logs in on the login screen and waits until it opens the main tabs and closes with RESULT_OK. */
	static void logsIn(Activity login, String mobile, String password) {
		logIn(login, mobile, password);
		assertEquals(MainActivity.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Besides the screen change, the app-wide logged-in flag and the stored account must both
		// reflect the new login.
		assertTrue(MyApplication.getInstance().isHasLogin());
		assertEquals(mobile, UserPrefs.getUserAccount());
	}

	@Test
	public void logInWithMobileAndPassword() {
		LoginActivity login = TestSupport.launch(LoginActivity.class, null);
		// The three failing attempts run on the same screen in turn: empty mobile, empty password,
		// then wrong password, each refused with its own toast.
		logIn(login, "", "123456");
		TestSupport.waitForToast("请输入手机号码");
		logIn(login, "13800000001", "");
		TestSupport.waitForToast("请输入密码");
		logIn(login, "13800000001", "654321");
		TestSupport.waitForToast("登录失败:密码错误");
		// A refused password must leave the app marked as not logged in.
		assertFalse(MyApplication.getInstance().isHasLogin());

		logsIn(login, "13800000001", "123456");
		// The stored user id 1001 belongs to the seeded account used here.
		assertEquals("1001", UserPrefs.getUserId());
	}

	@Test
	public void aGuestGoesOnToTheTabs() {
		LoginActivity login = TestSupport.launch(LoginActivity.class, null);
		// Guest entry opens the tabs and closes with RESULT_OK like a login, but the logged-in
		// flag stays false.
		login.findViewById(R.id.touristEnterText).performClick();
		Intent next = TestSupport.waitForStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertFalse(MyApplication.getInstance().isHasLogin());
	}
}
