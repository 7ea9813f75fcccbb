/*
 * Runs the start-up sequence. First it asks the server whether a newer app version exists, and may
 * offer a download. Then, after a two-second delay, it either logs in with the saved account or
 * goes straight to MainActivity. Each network call is an async POST whose handler starts the next
 * step. Failures and non-1 result codes send SKIP_LOGIN through mHandler. The isUpdateApp flag is
 * shared by the update dialog, the download listener and onRestart, and decides whether returning
 * to this screen restarts the login step.
 */
package com.elnevex.hxj.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.service.LoginTask;
import com.elnevex.hxj.model.User;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.DownloadFileForRead;
import com.elnevex.hxj.util.FileUtil;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.custom.CustomDialog;
import com.elnevex.hxj.view.impl.AppUpgradesListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * app 启动页
 * 
 */
public class LaunchActivity extends BaseActivity {
	/**
	 * Message codes read by mHandler: AUTO_LOGIN runs login(), SKIP_LOGIN opens MainActivity and
	 * finishes this activity.
	 */
	public static final int AUTO_LOGIN = 1;
	public static final int SKIP_LOGIN = 2;
	private ImageView launcherImg;
	/**
	 * True while an update has been found or its download was chosen; onRestart only restarts the
	 * login step when this is false.
	 */
	private boolean isUpdateApp = false;
	/**
	 * Filled from the version response: installUrl is the download address, updateFileName its
	 * last path segment, updateInfo the dialog message.
	 */
	private String installUrl,updateFileName,updateInfo;
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity;
	 * update() relies on this to run dialog code through post().
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_LOGIN:
				login();
				break;
			case SKIP_LOGIN:
				Intent intent = new Intent(LaunchActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage also see the message.
			return false;
		}
	});
	/**
	 * Handles the checkUser reply. On code 1 it stores the token, marks the application as logged
	 * in and chains to getUserInfo. Every other outcome, including a parse exception, falls back
	 * to SKIP_LOGIN.
	 */
	protected AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				if (statusCode == 200 && responseBody!=null&&responseBody.length>0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if(resultCode == 1){
						// If "data" is absent, optJSONObject returns null and the call throws; the
						// catch below then sends SKIP_LOGIN.
						String token = jObject.optJSONObject("data").optString("token");
						UserPrefs.setToken(token);
						MyApplication.getInstance().setHasLogin(true);
						getUserInfo(token);				
					}else{
						MyLog.e("Error:"+jObject.optString("msg"));
						mHandler.sendEmptyMessage(SKIP_LOGIN);
					}
				}else{
					mHandler.sendEmptyMessage(SKIP_LOGIN);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(SKIP_LOGIN);
			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			if (!isFinishing()) {
				mHandler.sendEmptyMessage(SKIP_LOGIN);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an existing task is merely brought to the front, this extra launcher instance
		// closes at once instead of running the update and login sequence again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.launch_activity);
			checkUpdateInfo();//检测应用版本更新
		}
	}

	private AsyncHttpResponseHandler updateHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			isFinishing();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode == 200 && responseBody!=null&&responseBody.length>0) {
				MyLog.i("updateResult:" + new String(responseBody));
				try {
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if(resultCode == 1){
						JSONObject versionObj = jObject.optJSONObject("data");
						int isNeedUpdate = versionObj.optInt("isNeedUpdate");
						if(isNeedUpdate == 1){
							updateInfo = versionObj.optString("content");
							updateInfo = getResources().getString(R.string.new_update_version);
							installUrl = versionObj.optString("filename");
							if(StringUtil.isEmpty(installUrl)){
								showToast(mContext, getString(R.string.unable_to_get_Download));
								isUpdateApp = false;
								showLogin();
								return;
							}
							// Keeps the text after the last slash, e.g. "files/app/hxj_2.apk"
							// gives "hxj_2.apk"; with no slash, lastIndexOf is -1, so the whole
							// string is kept.
							updateFileName = installUrl.substring(installUrl.lastIndexOf("/")+1);
							isUpdateApp = true;
							// The login step is not started here; it only follows from the
							// dialog's cancel button or a failed download.
							update();
						}else{
							isUpdateApp = false;
							showLogin();
						}
					}else{
						showLogin();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLogin();
				}
			}else{
				showLogin();
			}
		}

		@Override
		public void onFinish() {
			isFinishing();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			MyLog.e("ERROR:" + error.getMessage());
			// Only reacts while the activity is alive. It clears the update flag, reports the HTTP
			// failure and opens MainActivity after 2000 ms, without trying to log in.
			if (!isFinishing()&&mContext!=null) {
				isUpdateApp = false;
				httpFail(mContext);	
				Message message = new Message();
				message.what = SKIP_LOGIN;
				mHandler.sendMessageDelayed(message, 2000);
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Covers the return from another screen, such as the download or install flow, when no
		// update is pending.
		if (!isUpdateApp) {
			showLogin();
		}
	}

	private void showLogin() {
		// The device id is stored as the user id before either path is taken.
		UserPrefs.setUserId(StringUtil.getDeviceId());
		// Auto-login needs both a non-empty saved account and the auto-login setting; otherwise
		// SKIP_LOGIN is queued. Either message fires after 2000 ms.
		if(!StringUtil.isEmpty(UserPrefs.getUserAccount())&&UserPrefs.getIsAutoLogin()){
			Message message = new Message();
			message.what = AUTO_LOGIN;
			mHandler.sendMessageDelayed(message, 2000);
		}else{
			Message message = new Message();
			message.what = SKIP_LOGIN;
			mHandler.sendMessageDelayed(message, 2000);
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// Sends the saved mobile and password; the reply goes to loginHandler.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "checkUser"));
		params.add(new BasicNameValuePair("mobile", UserPrefs.getUserAccount()));
		params.add(new BasicNameValuePair("password", UserPrefs.getUserPwd()));
		httpPostAsync(ActionConfigs.USER, params, loginHandler);
	}
	/**
	 * 检查版本更新
	 */
	public void checkUpdateInfo(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getVersionUpdate"));
		// Sends the installed version code so the server can decide isNeedUpdate.
		params.add(new BasicNameValuePair("insidenumber", String.valueOf(MyApplication.getVersionCode(mContext))));
		params.add(new BasicNameValuePair("apptype", "3"));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, updateHandler);
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getSimpleUserInfo"));
		params.add(new BasicNameValuePair("token", token));
		httpPostAsync(ActionConfigs.USER, params, getUserInfoHandler);
	}
	/**
	 * Second login step. On code 1 it saves the user built from "data" and starts the socket
	 * LoginTask. All failures open MainActivity through SKIP_LOGIN.
	 */
	protected AsyncHttpResponseHandler getUserInfoHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				if (statusCode == 200 && responseBody!=null&&responseBody.length>0) {
					MyLog.i("responseBody:" + new String(responseBody));
					JSONObject jObject = new JSONObject(new String(responseBody));
					int resultCode = jObject.optInt("code");
					if(resultCode == 1){
						JSONObject infoObj = jObject.optJSONObject("data");
						UserPrefs.setUser(new User(infoObj));
						//登录及时通讯服务端
						LoginTask connectSocketTask = new LoginTask(mContext);
						connectSocketTask.execute(new String[0]);
					}else{
						MyLog.e("Error:"+jObject.optString("msg"));
						mHandler.sendEmptyMessage(SKIP_LOGIN);
					}
				}else{
					mHandler.sendEmptyMessage(SKIP_LOGIN);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(SKIP_LOGIN);
			}
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			if (!isFinishing()) {
				mHandler.sendEmptyMessage(SKIP_LOGIN);
			}
		}
	};
	/**
	 * 弹出版本更新提示
	 */
	public void update() {
		// The background thread does nothing but post to mHandler, so the dialog itself is built
		// and shown on the handler's looper thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							CustomDialog.Builder builder = new CustomDialog.Builder(
									mContext);
							builder.setTitle(getResources().getString(
									R.string.new_warm_prompt));
							builder.setMessage(updateInfo);
							builder.setPositiveButton(getResources()
									.getString(R.string.confirm),
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											// With no SD card path, only a toast is shown, and the
											// login step is not queued from this branch.
											if (StringUtil
													.isEmpty(FileUtil.getSDCardPath())) {
												showToast(
														mContext,
														getResources()
																.getString(
																		R.string.new_no_found_sd));
											} else {
												isUpdateApp = true;
												// The target is <SD card path>/Hxj/<updateFileName>;
												// the final argument false is passed to downFile
												// unchanged.
												String filePath = FileUtil
														.getSDCardPath()
														+ "/" + "Hxj" + "/"
														+ updateFileName;
												DownloadFileForRead down = new DownloadFileForRead(
														mContext);
												down.setAppUpgradesListener(upgradesListener);
												down.downFile(installUrl,
														filePath, false);
											}
										}
									});
							builder.setNegativeButton(getResources().getString(R.string.cancel),
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											// Declining the update clears the flag and continues
											// with the normal login step.
											isUpdateApp = false;
											showLogin();
										}
									});
							CustomDialog dialog = builder.create();
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Receives the download result. Both outcomes clear isUpdateApp, but only a failure restarts
	 * the login step.
	 */
	private AppUpgradesListener upgradesListener = new AppUpgradesListener() {

		@Override
		public void upgradeSuccess() {
			isUpdateApp = false;
		}

		@Override
		public void upgradeFail() {
			isUpdateApp = false;
			showLogin();
		}
	};


}
