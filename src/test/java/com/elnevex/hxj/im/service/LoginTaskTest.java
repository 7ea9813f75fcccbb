package com.elnevex.hxj.im.service;

import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.ChatTestSupport;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.view.MainActivity;

import org.json.JSONArray;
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
		for (int i = 0; i < waiting.length(); i++) {
			assertEquals("2", waiting.getJSONObject(i).getString("state"));
		}
		NoticeManager notices = NoticeManager.getInstance(MyApplication.getContext());
		assertEquals(3, notices.getMsgSceneUnReadCount("1001", 3));
		assertEquals(4, notices.getUnReadNoticeCount("1001"));
	}
}
