/*
 * Opens the instant-messaging TCP connection on a background thread and sends a login line with
 * the stored user id and token. Then, on the UI thread, it fetches offline messages and moves to
 * the main screen. The connector and the live session are static, so every LoginTask and any
 * caller of getSession share one connection, and each incoming line is handed to
 * ResolveMessageUtil. Logins are serialized on the class lock so two tasks cannot interleave
 * closing and opening.
 */
package com.elnevex.hxj.im.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.manager.KeepAliveMessageFactoryImpl;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.ResolveMessageUtil;
import com.elnevex.hxj.view.MainActivity;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;

/**
 * 登录后连接即时通讯服务器并登录（每行一个JSON，心跳见KeepAliveMessageFactoryImpl）；
 * 之后获取离线消息，打开主界面并关闭发起登录的界面
 */
public class LoginTask extends AsyncTask<String, Integer, Boolean> {
	private static NioSocketConnector connector;
	private static IoSession session;

	private Context mContext;

	public LoginTask(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 当前的即时通讯连接，没有登录时为null
	 */
	public static IoSession getSession() {
		return session;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			synchronized (LoginTask.class) {
				if (session != null) {
					// 重新登录时换掉旧连接
					session.closeNow();
					session = null;
				}
				// The connector and its filter chain are built once and reused for later logins;
				// lines are UTF-8 text of at most 64 KiB in each direction.
				if (connector == null) {
					connector = new NioSocketConnector();
					connector.setConnectTimeoutMillis(10000);
					TextLineCodecFactory codec = new TextLineCodecFactory(Charset.forName("UTF-8"));
					codec.setDecoderMaxLineLength(64 * 1024);
					codec.setEncoderMaxLineLength(64 * 1024);
					connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
					connector.getFilterChain().addLast("keepalive", new KeepAliveFilter(new KeepAliveMessageFactoryImpl()));
					connector.setHandler(new IoHandlerAdapter() {
						@Override
						public void messageReceived(IoSession ioSession, Object message) throws Exception {
							ResolveMessageUtil.resolveMessage(message.toString(), false);
						}
					});
				}
				ConnectFuture future = connector.connect(new InetSocketAddress(ActionConfigs.IM_HOST, ActionConfigs.IM_PORT));
				// Blocks the background thread until the connect attempt finishes or the 10-second
				// timeout passes.
				future.awaitUninterruptibly();
				IoSession newSession = future.getSession();
				JSONObject login = new JSONObject();
				login.put("cmd", "login");
				login.put("userId", UserPrefs.getUserId());
				login.put("token", UserPrefs.getToken());
				newSession.write(login.toString()).awaitUninterruptibly();
				// The session is published only after the login line has been written, so
				// getSession stays null while connecting and after any failure caught below.
				session = newSession;
			}
			return true;
		} catch (Exception e) {
			MyLog.e("IM login failed:" + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// 离线消息走HTTP，即时通讯连接失败时也获取
		new GetOfflineMessageTask(mContext).execute();
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.startActivity(intent);
		// Runs whether or not the login succeeded; the calling screen is closed with RESULT_OK
		// only when the task was given an Activity.
		if (mContext instanceof Activity) {
			((Activity) mContext).setResult(Activity.RESULT_OK);
			((Activity) mContext).finish();
		}
	}
}
