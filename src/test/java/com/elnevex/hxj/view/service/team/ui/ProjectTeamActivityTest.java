/*
 * Checks the project team screen for customer 1001. The list holds one header, three members and
 * one footer. Tapping a member opens that worker's page, and the row's message button starts a
 * chat addressed to that member. A second test changes one member's type code in the store to a
 * value with no known position and expects that member's position text to be empty.
 */
package com.elnevex.hxj.view.service.team.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.view.my.serveorder.ui.RepairShifuActivity;
import com.elnevex.hxj.view.service.ServiceTests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProjectTeamActivityTest {

	@Test
	public void listTheTeamOpenAMemberAndChat() throws Exception {
		ServiceTests.login();
		final ProjectTeamActivity screen = TestSupport.launch(ProjectTeamActivity.class, null);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count includes one header and one footer, so 5 means exactly three members.
				return list.getAdapter().getCount() == 5; // header, 3 members, footer
			}
		});
		assertEquals(View.GONE, screen.findViewById(R.id.nullRemindImg).getVisibility());
		// Adapter position 2 is the second member, because position 0 is the header.
		View worker = list.getAdapter().getView(2, null, list);
		assertEquals("王建国", ((TextView) worker.findViewById(R.id.nameText)).getText().toString());
		assertEquals("工人", ((TextView) worker.findViewById(R.id.positionText)).getText().toString());

		// The worker's page receives the member's id in the "workerid" extra, not the displayed
		// name.
		list.performItemClick(null, 2, 0);
		Intent page = TestSupport.waitForStarted();
		assertEquals(RepairShifuActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1003", page.getStringExtra("workerid"));

		// The message button works on a row that is bound but not attached. It starts the chat
		// with the member's id and name as the sender extras.
		worker.findViewById(R.id.sendMessageBtn).performClick();
		Intent chat = TestSupport.waitForStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1003", chat.getStringExtra("sendId"));
		assertEquals("王建国", chat.getStringExtra("sendName"));
	}

	@Test
	public void memberOfAnUnknownTypeShowsNoPosition() throws Exception {
		ServiceTests.login();
		// Gives team record 3 the type code "8" before the screen loads.
		Store.update("projectteam", "3", new JSONObject().put("biztype", "8"));
		final ProjectTeamActivity screen = TestSupport.launch(ProjectTeamActivity.class, null);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		// Positions 1 to 3 are the three members, between the header at 0 and the footer at 4.
		for (int i = 1; i <= 3; i++) {
			View member = list.getAdapter().getView(i, null, list);
			if ("李娜".equals(((TextView) member.findViewById(R.id.nameText)).getText().toString())) {
				assertEquals("", ((TextView) member.findViewById(R.id.positionText)).getText().toString());
			}
		}
	}
}
