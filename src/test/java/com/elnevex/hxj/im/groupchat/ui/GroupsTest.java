/*
 * One test walks the group flow as user 1001. It shows the group list, then sends a group message
 * that a peer (1003) gets live while member 1004's copy is kept offline. It then opens the member
 * grid and a member's page, and leaves the group, which also closes the chat. The second test
 * swaps the backend's QUERY_GROUP op for an answer without groups, triggers a pull refresh, and
 * puts the default ops back in a finally block.
 */
package com.elnevex.hxj.im.groupchat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.ChatTestSupport;
import com.elnevex.hxj.im.ChatTestSupport.Peer;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.view.custom.PullDownLoadListView;
import com.elnevex.hxj.view.my.serveorder.ui.RepairShifuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import backend.ChatOps;
import backend.Req;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	/** My groups, the group chat (live to members online, kept for the others), its members, a member's page, leaving. */
	@Test
	public void groupChatMembersAndLeaving() throws Exception {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		Peer worker = new Peer("1003");
		GroupsListActivity groups = TestSupport.launch(GroupsListActivity.class, new Intent());
		final ListView list = (ListView) groups.findViewById(R.id.projectListView);
		// Two entries: one group, shown at index 1, plus one extra entry.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("张三家装修项目群", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.chatNameText)).getText().toString());

		list.performItemClick(null, 1, 0);
		ChatActivity chat = (ChatActivity) TestSupport.open(TestSupport.waitForStarted());
		((EditText) chat.findViewById(R.id.messageEdit)).setText("明天几点开工？");
		chat.findViewById(R.id.messageSendBtn).performClick();
		JSONObject got = worker.read();
		assertEquals("2001", got.getString("groupId"));
		assertEquals("明天几点开工？", got.getString("content"));
		// 1004 is not online, so the message is stored once as an offline row for that user.
		assertEquals(1, Store.filter("offlinemsgs", "userid", "1004").length());

		View info = chat.findViewById(R.id.titleRightImg);
		assertEquals(View.VISIBLE, info.getVisibility());
		info.performClick();
		Intent infoIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupsInfoActivity members = (GroupsInfoActivity) TestSupport.open(infoIntent);
		final GridView grid = (GridView) members.findViewById(R.id.memberGridView);
		// Waits until the adapter exists and holds the three members.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Position 1 is the worker 1003, so the tap opens RepairShifuActivity with that id as
		// workerid.
		grid.performItemClick(null, 1, 1);
		Intent page = TestSupport.waitForStarted();
		assertEquals(RepairShifuActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1003", page.getStringExtra("workerid"));

		members.findViewById(R.id.memberExitBtn).performClick();
		// Leaving asks for confirmation, and the positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
		TestSupport.waitFor(() -> members.isFinishing());
		// Leaving removes every groupmembers row of 1001.
		assertEquals(0, Store.filter("groupmembers", "userid", "1001").length());
		// Feeds the member screen's result code back to the chat, which then finishes.
		shadowOf(chat).receiveResult(infoIntent, shadowOf(members).getResultCode(), null);
		assertTrue(chat.isFinishing());
		worker.close();
	}

	/** A list answer without groups clears the rows shown before. */
	@Test
	public void groupsGoneFromTheAnswerLeaveTheList() {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		GroupsListActivity groups = TestSupport.launch(GroupsListActivity.class, new Intent());
		final ListView list = (ListView) groups.findViewById(R.id.projectListView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// QUERY_GROUP now answers ok with an empty body, so a refresh should leave only the single
		// extra entry.
		Backend.op("QUERY_GROUP", req -> Req.ok(new JSONObject()));
		try {
			((PullDownLoadListView.OnTopRefreshListener) ReflectionHelpers.getField(list, "topRefreshListener")).onRefresh();
			TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		} finally {
			// Registers the default chat ops again even when the wait fails, so later tests see
			// the normal groups.
			ChatOps.register();
		}
	}
}
