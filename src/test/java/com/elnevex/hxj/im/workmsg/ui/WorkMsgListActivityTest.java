package com.elnevex.hxj.im.workmsg.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.im.ChatTestSupport;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.view.my.supplementorder.SupplementOrderDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkMsgListActivityTest {

	/** 张三 (1001) logs in on a clean chat store and opens his work notices, once the list shows its four rows. */
	private static ListView noticesOf1001() {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		WorkMsgListActivity screen = TestSupport.launch(WorkMsgListActivity.class,
				new Intent().putExtra("msgScene", 3));
		final ListView list = (ListView) screen.findViewById(R.id.recent_news_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		return list;
	}

	/** Work notices with unread marks: one is read in its detail, the supplement one names its order, one is deleted. */
	@Test
	public void noticesReadOpenAndDelete() {
		final ListView list = noticesOf1001();
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("补单申请", ((TextView) newest.findViewById(R.id.workTypeNameText)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.workNoReadText).getVisibility());

		list.performItemClick(null, 2, 0);
		WorkMsgDetailActivity detail = (WorkMsgDetailActivity) TestSupport.open(TestSupport.waitForStarted());
		assertEquals("水电改造已完成，请到我的装修查看施工进度。",
				((TextView) detail.findViewById(R.id.msgContentText)).getText().toString());
		assertEquals(2, NoticeManager.getInstance(MyApplication.getContext()).getMsgSceneUnReadCount("1001", 3));

		list.performItemClick(null, 1, 0);
		Intent supplement = TestSupport.waitForStarted();
		assertEquals(SupplementOrderDetailActivity.class.getName(), supplement.getComponent().getClassName());
		assertEquals("1", supplement.getStringExtra("workId"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
	}

	/** A notice arrives and the list reloads: a tap before the reload is shown opens the row that is shown. */
	@Test
	public void tapWhileReloadingOpensTheRowShown() throws Exception {
		final ListView list = noticesOf1001();
		ChatTestSupport.receiveWhileReloading(new JSONObject().put("msgId", "w-1001-9").put("msgType", 106)
				.put("msgScene", 3).put("sendId", "system").put("sendName", "系统").put("receiveId", "1001")
				.put("content", "瓷砖已进场。").put("sendTime", "2099-01-01 00:00:00"));
		list.performItemClick(null, 1, 0);
		assertEquals(SupplementOrderDetailActivity.class.getName(),
				TestSupport.waitForStarted().getComponent().getClassName());
	}
}
