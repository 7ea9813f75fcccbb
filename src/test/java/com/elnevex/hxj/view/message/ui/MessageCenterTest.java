/*
 * Tests the message centre's recent-conversation list and the customer-service staff list. Both
 * fill in asynchronously from the test chat setup, so each check first waits for the expected row
 * count. ChatTestSupport.reset clears chat state, and ChatTestSupport.login signs in as user 1001
 * before the screen launches. Taps and long presses go through the list's own handlers, and each
 * started chat is checked by the extras its intent carries. The last test builds a UserItem
 * straight from an error answer.
 */
package com.elnevex.hxj.view.message.ui;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.ChatTestSupport;
import com.elnevex.hxj.im.ChatTestSupport.Peer;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.view.message.model.UserItem;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Recent conversations with their unread counts; one opens as a chat, and a long press deletes it. */
	@Test
	public void recentConversationsOpenAndDelete() {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		MessageCenterMainActivity centre = TestSupport.launch(MessageCenterMainActivity.class, new Intent());
		final ListView list = (ListView) centre.findViewById(R.id.recentMessageListView);
		final TextView notices = (TextView) centre.findViewById(R.id.noticeNoReadText);
		// 0 下拉头部，1 通知/群组/客服，之后每个会话一行
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && "3".equals(notices.getText().toString()));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("李娜", text(row, R.id.chatNameText));
		assertEquals("1", text(row, R.id.noReadChatText));

		// Clicking position 2 opens a one-to-one chat (msgScene 0) with the other party, 1002.
		list.performItemClick(null, 2, 0);
		Intent chat = TestSupport.waitForStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1002", chat.getStringExtra("sendId"));
		assertEquals(0, chat.getIntExtra("msgScene", -1));

		// The long press opens a dialog whose first item deletes the conversation, which leaves
		// two rows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/** The staff list shows who is online; a tap opens a one-to-one chat (tourists too). */
	@Test
	public void customerServiceStaffOpenAChat() throws Exception {
		ChatTestSupport.reset();
		Backend.start();
		// A peer for user 1002 is opened before the screen loads and is closed at the end of the
		// test.
		Peer staff = new Peer("1002");
		CustomerServiceListActivity screen = TestSupport.launch(CustomerServiceListActivity.class, new Intent());
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// Because of the header, staff rows are counted on the wrapped adapter, while the click
		// below uses position 1 for the first staff row.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestSupport.waitFor(() -> rows.getCount() == 1);
		View row = rows.getView(0, null, list);
		assertEquals("李娜", text(row, R.id.customerServiceNameText));
		assertEquals(screen.getString(R.string.online), text(row, R.id.isonlineText));

		list.performItemClick(null, 1, 0);
		Intent chat = TestSupport.waitForStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries both the staff member's id and their display name.
		assertEquals("1002", chat.getStringExtra("sendId"));
		assertEquals("李娜", chat.getStringExtra("sendName"));
		staff.close();
	}

	/** A message from someone new arrives and the list reloads: a tap before the reload is shown opens the chat that is shown. */
	@Test
	public void tapWhileReloadingOpensTheChatShown() throws Exception {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		MessageCenterMainActivity centre = TestSupport.launch(MessageCenterMainActivity.class, new Intent());
		final ListView list = (ListView) centre.findViewById(R.id.recentMessageListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		// A message from the new sender 1003 arrives while the list is reloading, yet the tap at
		// position 2 must open 1002, the row actually on screen.
		ChatTestSupport.receiveWhileReloading(new JSONObject().put("msgId", "c-1003-9").put("msgType", 0)
				.put("msgScene", 0).put("sendId", "1003").put("sendName", "王建国").put("receiveId", "1001")
				.put("content", "明天开工").put("sendTime", "2099-01-01 00:00:00"));
		list.performItemClick(null, 2, 0);
		assertEquals("1002", TestSupport.waitForStarted().getStringExtra("sendId"));
	}

	/** A user answer without its data object (an error answer) gives empty fields. */
	@Test
	public void userAnswerWithoutData() throws Exception {
		// The JSON answer carries only code and msg, with no data object.
		UserItem user = new UserItem(new JSONObject().put("code", 0).put("msg", "用户不存在"));
		assertEquals("", user.getUserName());
	}
}
