package com.elnevex.hxj.im;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.service.LoginTask;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.db.DBManager;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.ResolveMessageUtil;
import com.elnevex.hxj.view.login.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;
import backend.ChatServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat tests: a login through the login screen, and a second chat client (staff, worker) on a plain socket.
 */
public final class ChatTestSupport {
	private ChatTestSupport() {
	}

	/** Fresh backend tables and an empty local chat store (the app's database outlives a test). */
	public static void reset() {
		// 前一个测试的即时通讯连接不再收消息
		if (LoginTask.getSession() != null) {
			LoginTask.getSession().closeNow().awaitUninterruptibly();
		}
		Store.reset();
		SQLiteDatabase db = DBManager.getInstance(MyApplication.getContext()).openDatabase();
		db.delete("im_msg_his", null, null);
		db.delete("im_notice", null, null);
		db.delete("im_group_info", null, null);
	}

	/** Logs in on the login screen and waits until the app's chat connection is up and its offline messages are received. */
	public static void login(String mobile, final String userId) {
		final LoginActivity login = TestSupport.launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.accountEdit)).setText(mobile);
		((EditText) login.findViewById(R.id.passwordEdit)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		final JSONArray waiting = Store.filter("offlinemsgs", "userid", userId);
		TestSupport.waitFor(() -> login.isFinishing() && ChatServer.isOnline(userId)
				&& (waiting.length() == 0 || "2".equals(waiting.getJSONObject(waiting.length() - 1).optString("state"))));
	}

	/** Hands the app a received message and runs the list reloads it starts in the background, leaving what they post to the screen undone. */
	public static void receiveWhileReloading(JSONObject message) throws Exception {
		List<Runnable> reloads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(reloads::add);
		try {
			ResolveMessageUtil.resolveMessage(message.toString(), false);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(reloads.size() > 0);
			// 后台读完了，界面还没有更新
			for (Runnable reload : reloads) {
				reload.run();
			}
		} finally {
			ShadowPausedAsyncTask.reset();
		}
	}

	/** Another user's chat client. */
	public static class Peer {
		private final Socket socket;
		private final BufferedReader in;
		private final Writer out;

		public Peer(String userId) throws Exception {
			socket = new Socket("localhost", ActionConfigs.IM_PORT);
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			send(new JSONObject().put("cmd", "login").put("token", Backend.newToken(userId)));
			assertEquals(1, read().getInt("code"));
		}

		public void send(JSONObject line) throws Exception {
			out.write(line + "\n");
			out.flush();
		}

		public JSONObject read() throws Exception {
			return new JSONObject(in.readLine());
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
