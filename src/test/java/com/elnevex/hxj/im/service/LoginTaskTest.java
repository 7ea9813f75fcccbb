/*
 * Checks what a login by user 1001 leaves behind. The main screen opens, every offline row is
 * marked state "2", and the unread counts match the seeded notices (3 in scene 3, 4 in all). A
 * group message from 1003 is then stored for the online member. After 1004 logs in on the same
 * device, 1004's offline copy of that message is stored too.
 */
package com.elnevex.hxj.im.service;

import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.ChatTestSupport;
import com.elnevex.hxj.im.ChatTestSupport.Peer;
import com.elnevex.hxj.im.manager.MessageManager;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

	/** After a login the app is on the chat server, opens the main screen, and stores and acknowledges its offline messages. */
	@Test
	public void loginConnectsAndFetchesOfflineMessages() throws Exception {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		assertEquals(MainActivity.class.getName(), TestSupport.waitForStarted().getComponent().getClassName());
		JSONArray waiting = Store.filter("offlinemsgs", "userid", "1001");
		// Every offline row of 1001 is marked state "2" once the app has fetched it.
		for (int i = 0; i < waiting.length(); i++) {
			assertEquals("2", waiting.getJSONObject(i).getString("state"));
		}
		NoticeManager notices = NoticeManager.getInstance(MyApplication.getContext());
		assertEquals(3, notices.getMsgSceneUnReadCount("1001", 3));
		assertEquals(4, notices.getUnReadNoticeCount("1001"));

		// 张三在线收到一条群消息；同一台手机上赵敏再登录，这条消息的离线副本也为她存下
		Peer worker = new Peer("1003");
		// Scene 1 with receiveId 2001 makes this a group message, not a direct one.
		worker.send(new JSONObject().put("msgId", "group-1").put("msgType", 0).put("msgScene", 1)
				.put("receiveId", "2001").put("content", "明天八点开工").put("sendTime", "2099-01-01 00:00:00"));
		MessageManager messages = MessageManager.getInstance(MyApplication.getContext());
		TestSupport.waitFor(() -> messages.getMessages("1001", "2001", 1, 10).size() == 1);
		worker.close();
		ChatTestSupport.login("13800000004", "1004");
		// Right after 1004's login, the stored history for group 2001 holds that user's copy of
		// the message.
		assertEquals(1, messages.getMessages("1004", "2001", 1, 10).size());
	}
}
