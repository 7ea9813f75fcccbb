/*
 * Exercises the registration screen in four cases: a refused wrong code, a refused mobile that is
 * already taken, a successful sign-up that hands the new mobile to the login screen, and the user
 * agreement check and link. The fill helper types the form and requests a code, then returns the
 * code the backend issued. Store is reset after each test so a new account does not carry into
 * other tests.
 */
package com.elnevex.hxj.view.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.view.home.ui.MyWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import backend.Store;
import backend.UserOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private static final String MOBILE = "13900000009";

	@After
	public void tearDown() {
		Store.reset();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Fills the form for a mobile and has its SMS code sent; returns the code. */
	private static String fill(RegisterActivity register, String mobile) {
		type(register, R.id.accountEdit, mobile);
		type(register, R.id.passwordEdit, "abc123");
		type(register, R.id.confirmPasswordEdit, "abc123");
		register.findViewById(R.id.getCodeBtn).performClick();
		// Waiting for the sent toast makes sure the backend has issued the code before it is read
		// back.
		TestSupport.waitForToast("验证码已发送");
		return UserOps.sentCode(mobile);
	}

	@Test
	public void aWrongCodeOrARegisteredMobileIsRefused() {
		RegisterActivity register = TestSupport.launch(RegisterActivity.class, null);
		String code = fill(register, MOBILE);
		// Picks whichever of the two fixed codes differs from the real one, so the typed code is
		// always wrong.
		type(register, R.id.codeEdit, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.registerBtn).performClick();
		TestSupport.waitForToast("注册失败:验证码错误");

		// 13800000001 is the seeded account, so even a correct code for it fails on the
		// already-registered check, and the screen stays open.
		type(register, R.id.codeEdit, fill(register, "13800000001"));
		register.findViewById(R.id.registerBtn).performClick();
		TestSupport.waitForToast("注册失败:该手机号已注册");
		assertFalse(register.isFinishing());
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() {
		RegisterActivity register = TestSupport.launch(RegisterActivity.class, null);
		type(register, R.id.codeEdit, fill(register, MOBILE));
		register.findViewById(R.id.registerBtn).performClick();
		Intent next = TestSupport.waitForStarted();
		TestSupport.waitForToast("注册成功");
		// The next screen is the login screen, and it is opened from this exact intent so it gets
		// the extras the register screen set.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// the login screen shows the new account's mobile, and the account logs in
		Activity login = TestSupport.open(next);
		// The login screen arrives pre-filled with the newly registered mobile.
		assertEquals(MOBILE, ((EditText) login.findViewById(R.id.accountEdit)).getText().toString());
		LoginTest.logsIn(login, MOBILE, "abc123");
	}

	@Test
	public void theAgreementMustBeTickedAndOpensInTheWebView() throws Exception {
		RegisterActivity register = TestSupport.launch(RegisterActivity.class, null);
		type(register, R.id.accountEdit, MOBILE);
		type(register, R.id.passwordEdit, "abc123");
		type(register, R.id.confirmPasswordEdit, "abc123");
		type(register, R.id.codeEdit, "123456");
		// The agreement starts ticked, so this single tap unticks it, and the refusal names the
		// agreement rather than the made-up code.
		register.findViewById(R.id.readDealImg).performClick();
		register.findViewById(R.id.registerBtn).performClick();
		TestSupport.waitForToast("请先阅读并同意用户协议");

		register.findViewById(R.id.dealContentText).performClick();
		Intent web = TestSupport.waitForStarted();
		assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("用户协议", web.getStringExtra("title"));
		// Fetches the URL handed to the web screen to check that it really serves the agreement
		// text.
		InputStream page = new URL(web.getStringExtra("url")).openStream();
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("用户协议"));
		page.close();
	}
}
