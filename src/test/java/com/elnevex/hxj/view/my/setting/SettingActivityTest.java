/*
 * Tests the settings area (feedback, password change and logout), each starting from
 * Customer.login. Refused input is checked at once through the last toast, successful submits are
 * awaited through the screen finishing, and the stored records are then read back from Store. One
 * test swaps the setPassword handler to capture the token the request carries, then re-registers
 * UserOps in finally. The logout test then relaunches settings as a guest to check that login-only
 * entries are hidden.
 */
package com.elnevex.hxj.view.my.setting;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.view.my.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Req;
import backend.Store;
import backend.UserOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void feedbackRefusesEmptyTextThenSends() throws Exception {
		Customer.login();
		SettingActivity setting = TestSupport.launch(SettingActivity.class, null);
		setting.findViewById(R.id.feedbackRtLayout).performClick();
		final FeedbackActivity feedback = (FeedbackActivity) TestSupport.open(TestSupport.waitForStarted());
		feedback.findViewById(R.id.submitBtn).performClick();
		// Empty text is refused on the spot, so the toast can be read right after the click
		// without waiting.
		assertEquals("请输入反馈内容", TestSupport.lastToast().trim());

		((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("希望增加夜间维修");
		feedback.findViewById(R.id.submitBtn).performClick();
		// Success finishes the screen, and the text is the first feedback row stored for user
		// 1001.
		TestSupport.waitFor(() -> feedback.isFinishing());
		assertEquals("希望增加夜间维修", Store.filter("feedbacks", "userid", "1001").getJSONObject(0).getString("feedback"));
	}

	@Test
	public void changePasswordRefusesWrongOldOneThenStoresTheNewOne() throws Exception {
		Customer.login();
		SettingActivity setting = TestSupport.launch(SettingActivity.class, null);
		setting.findViewById(R.id.changePasswordRtLayout).performClick();
		final ChangePasswordActivity change = (ChangePasswordActivity) TestSupport.open(TestSupport.waitForStarted());
		((EditText) change.findViewById(R.id.oldPasswordEdit)).setText("111111");
		((EditText) change.findViewById(R.id.passwordEdit)).setText("654321");
		((EditText) change.findViewById(R.id.confirmPasswordEdit)).setText("654321");
		change.findViewById(R.id.submitBtn).performClick();
		// A wrong old password is refused with 旧密码错误; the same screen is then reused with the
		// right old password, 123456.
		assertEquals("旧密码错误", TestSupport.lastToast().trim());

		((EditText) change.findViewById(R.id.oldPasswordEdit)).setText("123456");
		change.findViewById(R.id.submitBtn).performClick();
		TestSupport.waitFor(() -> change.isFinishing());
		// 之后用新密码登录
		assertEquals("654321", Store.find("users", "mobile", "13800000001").getString("password"));
		// The change reaches both the stored user and the locally saved password.
		assertEquals("654321", UserPrefs.getUserPwd());
	}

	@Test
	public void changePasswordSendsTheSessionToken() {
		String token = Customer.login();
		// A one-element array lets the lambda record the token, since a lambda can only capture
		// effectively final locals.
		final String[] sent = new String[1];
		Backend.op("setPassword", req -> {
			sent[0] = req.str("token");
			return Req.ok(null);
		});
		try {
			final ChangePasswordActivity change = TestSupport.launch(ChangePasswordActivity.class, null);
			((EditText) change.findViewById(R.id.oldPasswordEdit)).setText("123456");
			((EditText) change.findViewById(R.id.passwordEdit)).setText("654321");
			((EditText) change.findViewById(R.id.confirmPasswordEdit)).setText("654321");
			change.findViewById(R.id.submitBtn).performClick();
			TestSupport.waitFor(() -> change.isFinishing());
			// The request must carry the token Customer.login returned.
			assertEquals(token, sent[0]);
		} finally {
			UserOps.register();
		}
	}

	@Test
	public void logoutEndsTheSession() {
		String token = Customer.login();
		final SettingActivity setting = TestSupport.launch(SettingActivity.class, null);
		setting.findViewById(R.id.logoutBtn).performClick();
		TestSupport.waitFor(() -> setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		// Logout clears the login flag, auto-login and the saved token locally. The backend
		// dropping the token is awaited through waitFor rather than asserted once.
		assertFalse(MyApplication.getInstance().isHasLogin());
		assertFalse(UserPrefs.getIsAutoLogin());
		assertEquals("", UserPrefs.getToken());
		TestSupport.waitFor(() -> Backend.userIdOf(token) == null);

		// 未登录时只有登录后才能用的功能不显示
		SettingActivity guest = TestSupport.launch(SettingActivity.class, null);
		// A fresh launch after logout hides logout and feedback.
		assertEquals(View.GONE, guest.findViewById(R.id.logoutBtn).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.feedbackRtLayout).getVisibility());
	}
}
