/*
 * Walks the forgotten-password flow across the login, code-entry and set-password screens against
 * the test backend, then proves the new password works through LoginTest.logsIn. Each screen is
 * opened from the intent the previous one started, so the steps must run in this order. The shared
 * Store is reset after each test because the password change is kept there. A second test makes
 * the code request fail and checks that the send button becomes usable again.
 */
package com.elnevex.hxj.view.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;
import backend.UserOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
	private static final String MOBILE = "13800000001";

	@After
	public void tearDown() {
		Store.reset();
	}

	@Test
	public void aForgottenPasswordIsSetAgainWithAnSmsCode() {
		LoginActivity login = TestSupport.launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.accountEdit)).setText(MOBILE);
		// The mobile typed on the login screen is carried over to the find-password screen, as the
		// next assert checks.
		login.findViewById(R.id.forgetPasswordText).performClick();
		Activity find = TestSupport.open(TestSupport.waitForStarted());
		assertEquals(MOBILE, ((EditText) find.findViewById(R.id.inputPhoneNumEdit)).getText().toString());

		find.findViewById(R.id.getCodeBtn).performClick();
		// Waiting for the sent toast means the code has been issued before UserOps.sentCode reads
		// it back for typing, so no real SMS is needed.
		TestSupport.waitForToast("验证码已发送");
		((EditText) find.findViewById(R.id.authCodeEdit)).setText(UserOps.sentCode(MOBILE));
		find.findViewById(R.id.nextBtn).performClick();
		Intent next = TestSupport.waitForStarted();
		assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(MOBILE, next.getStringExtra("mobile"));
		// Passing the code step starts SetPasswordActivity with the mobile as an extra and closes
		// the code screen.
		assertTrue(find.isFinishing());

		Activity set = TestSupport.open(next);
		((EditText) set.findViewById(R.id.passwordEdit)).setText("newpw88");
		((EditText) set.findViewById(R.id.confirmPasswordEdit)).setText("newpw88");
		set.findViewById(R.id.submitBtn).performClick();
		TestSupport.waitForToast("密码设置成功");
		assertTrue(set.isFinishing());

		LoginTest.logsIn(TestSupport.launch(LoginActivity.class, null), MOBILE, "newpw88");

		// 未注册的手机号收不到验证码
		Activity unknown = TestSupport.launch(FindPasswordActivity.class, null);
		((EditText) unknown.findViewById(R.id.inputPhoneNumEdit)).setText("13912345678");
		// 13912345678 has no account, so asking for a code for it is refused with the
		// not-registered toast.
		unknown.findViewById(R.id.getCodeBtn).performClick();
		TestSupport.waitForToast("该手机号尚未注册");
	}

	@Test
	public void theCodeCanBeAskedForAgainWhenSendingItFails() {
		Backend.start();
		// Replaces the sendCode handler with one that answers null, so the code request fails.
		Backend.op("sendCode", req -> null);
		try {
			final Activity find = TestSupport.launch(FindPasswordActivity.class, null);
			((EditText) find.findViewById(R.id.inputPhoneNumEdit)).setText(MOBILE);
			find.findViewById(R.id.getCodeBtn).performClick();
			// The button is disabled while the request is out, and the wait below needs it enabled
			// again after the failure.
			assertFalse(find.findViewById(R.id.getCodeBtn).isEnabled());
			TestSupport.waitFor(() -> find.findViewById(R.id.getCodeBtn).isEnabled());
		} finally {
			// Sits in finally so it runs even when an assertion above fails after the handler was
			// replaced.
			UserOps.register();
		}
	}
}
