/*
 * Settings screen that opens the feedback and change-password screens or logs the user out. All
 * three entries are hidden when nobody is logged in. Logging out runs LogoutTask first. When the
 * task completes, the screen clears the stored credentials, closes the messaging session, returns
 * RESULT_OK and finishes.
 */
package com.elnevex.hxj.view.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elnevex.hxj.R;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.service.LoginTask;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.login.LogoutTask;

import org.apache.mina.core.session.IoSession;

/**
 * 设置：意见反馈、修改密码、退出登录（退出后返回 RESULT_OK）
 */
public class SettingActivity extends BaseActivity {
	private RelativeLayout feedbackRtLayout;
	private RelativeLayout changePasswordRtLayout;
	private Button logoutBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initTitle(getStringById(R.string.setting));
		feedbackRtLayout = (RelativeLayout) findViewById(R.id.feedbackRtLayout);
		changePasswordRtLayout = (RelativeLayout) findViewById(R.id.changePasswordRtLayout);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		feedbackRtLayout.setOnClickListener(listener);
		changePasswordRtLayout.setOnClickListener(listener);
		logoutBtn.setOnClickListener(listener);
		// 未登录时只有登录后才能用的功能不显示
		if (!MyApplication.getInstance().isHasLogin()) {
			feedbackRtLayout.setVisibility(View.GONE);
			changePasswordRtLayout.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * One shared listener for the three entries, chosen by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedbackRtLayout:
				startActivity(new Intent(mContext, FeedbackActivity.class));
				break;
			case R.id.changePasswordRtLayout:
				startActivity(new Intent(mContext, ChangePasswordActivity.class));
				break;
			case R.id.logoutBtn:
				logout();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 注销设备后清除登录信息：LogoutTask 在后台读取 token，所以在它完成后再清除
	 */
	private void logout() {
		// The cleanup is in onPostExecute so it runs on the main thread after the background work,
		// and it runs whatever result the task reports.
		new LogoutTask() {
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Clearing the token only after the task completes matters because the task reads
				// it in the background.
				MyApplication.getInstance().setHasLogin(false);
				UserPrefs.setToken("");
				// 没有密码就不再自动登录
				UserPrefs.setUserPwd("");
				// 自己的id换回游客的设备号，不再显示上一个用户的消息
				UserPrefs.setUserId(StringUtil.getDeviceId());
				// 断开即时通讯连接
				IoSession session = LoginTask.getSession();
				// Closed only when a session exists, so logging out without a messaging connection
				// does not fail.
				if (session != null) {
					session.closeNow();
				}
				// The result is set before finish so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		}.execute();
	}
}
