/*
 * Robolectric tests of the one-to-one chat screen. Every test starts from the same setup: the
 * backend and local chat store are reset, user 1001 logs in, and a chat with 1003 is opened. A
 * Peer socket client logged in as 1003 reads the JSON lines the screen sends and can send answers
 * back. Each test drives a view, then checks both the line the peer receives and the rows the list
 * shows. The helpers row, waitForRows and page read the list and the panel pagers, and image
 * writes a small PNG for the picture tests.
 */
package com.elnevex.hxj.im.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.DeviceMediaStore;
import com.elnevex.hxj.TestSupport;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.im.ChatTestSupport;
import com.elnevex.hxj.im.ChatTestSupport.Peer;
import com.elnevex.hxj.im.manager.MessageManager;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.im.service.LoginTask;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.FaceData;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.view.custom.PullDownLoadListView;
import com.elnevex.hxj.view.custom.RecordButton;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.baidu.location.SelectLocationMapActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * The pull test rebuilds the screen and replaces both fields, so the helpers always read the
	 * current screen and list.
	 */
	private ChatActivity chat;
	private ListView list;

	@Before
	public void loginAndOpenChatWithWorker() {
		ChatTestSupport.reset();
		ChatTestSupport.login("13800000001", "1001");
		Intent intent = new Intent(MyApplication.getContext(), ChatActivity.class);
		intent.putExtra("sendId", "1003");
		intent.putExtra("sendName", "王建国");
		chat = TestSupport.launch(ChatActivity.class, intent);
		list = (ListView) chat.findViewById(R.id.chatListView);
	}

	/**
	 * Counts back from the end of the adapter, so row(1) is the newest message. With 3 entries,
	 * row(1) reads index 2 and row(2) reads index 1.
	 */
	private RecMessageItem row(int last) {
		return (RecMessageItem) list.getAdapter().getItem(list.getAdapter().getCount() - last);
	}

	/**
	 * The adapter keeps one entry ahead of the messages, and index 1 is the oldest message shown,
	 * as the pull test checks. So n messages appear as n + 1 entries, and waitForRows(2) waits for
	 * a count of 3.
	 */
	private void waitForRows(final int rows) {
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows + 1);
	}

	/** The first page of a panel, once the shown panel is laid out. */
	private GridView page(int pagerId) {
		// Idles the main looper for 100 ms so the pager has laid out its first page before
		// getChildAt(0) reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (GridView) ((ViewPager) chat.findViewById(pagerId)).getChildAt(0);
	}

	/**
	 * Creates the parent folders first because the camera path may not exist yet, then writes a
	 * 40x30 PNG at that path.
	 */
	private File image(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void textWithFacesGoesOutAndTheAnswerShowsLive() throws Exception {
		// The peer connects before anything is sent, so it is online to receive the message.
		Peer worker = new Peer("1003");
		EditText edit = (EditText) chat.findViewById(R.id.messageEdit);
		edit.setText("你好");
		// The caret sits at the end of the text, so the face is inserted after "你好".
		edit.setSelection(2);
		chat.findViewById(R.id.faceSwitchImg).performClick();
		GridView faces = page(R.id.faceViewPager);
		// Position 0 adds the first face, which the later send shows as "[微笑]". Position
		// FaceData.NUM is the delete key.
		faces.performItemClick(null, 0, 0);
		// 删除键删掉整个表情；只有"]"没有"["时删一个字
		faces.performItemClick(null, FaceData.NUM, FaceData.NUM);
		assertEquals("你好", edit.getText().toString());
		// This text has a "]" with no "[" before it, so the delete key falls back to removing one
		// character.
		edit.setText("a]");
		edit.setSelection(2);
		faces.performItemClick(null, FaceData.NUM, FaceData.NUM);
		assertEquals("a", edit.getText().toString());
		edit.setText("你好");
		edit.setSelection(2);
		faces.performItemClick(null, 0, 0);
		// Sending clears the edit box. The peer gets the text with its face token and 1001 as
		// sendId.
		chat.findViewById(R.id.messageSendBtn).performClick();
		assertEquals("", edit.getText().toString());
		JSONObject sent = worker.read();
		assertEquals("你好[微笑]", sent.getString("content"));
		assertEquals("1001", sent.getString("sendId"));

		// The answer goes to 1001 in scene 0. The list then holds the sent message and this
		// answer, so it shows 2 rows.
		worker.send(new JSONObject().put("msgId", "answer-1").put("msgType", 0).put("msgScene", 0)
				.put("receiveId", "1001").put("content", "马上到[大笑]").put("sendTime", "2099-01-01 00:00:00"));
		waitForRows(2);
		assertEquals("马上到[大笑]", row(1).getContent());
		assertEquals("王建国", row(1).getSendName());
		// 打开的会话中收到的消息不算未读：只有离线的工作通知和客服的消息
		assertEquals(4, NoticeManager.getInstance(chat).getUnReadNoticeCount("1001"));
		worker.close();
	}

	@Test
	public void voiceIsUploadedAndSent() throws Exception {
		Peer worker = new Peer("1003");
		chat.findViewById(R.id.recordSwitchImg).performClick();
		RecordButton record = (RecordButton) chat.findViewById(R.id.recordBtn);
		// Pressing the button starts a recording to the path kept in its mSavePath field, and the
		// test fills that file directly.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// 麦克风录下的声音
		FileOutputStream out = new FileOutputStream((String) ReflectionHelpers.getField(record, "mSavePath"));
		out.write("#!AMR\n".getBytes());
		out.close();
		// The up event comes 1200 ms after the down event, and the check below expects a
		// voiceLength of at least 1.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 5, 5, 0));
		waitForRows(1);
		JSONObject sent = worker.read();
		// Voice messages are type 2, and their content is the URL of the uploaded file under
		// BASE_URL + "files/".
		assertEquals(2, sent.getInt("msgType"));
		assertTrue(sent.getInt("voiceLength") >= 1);
		assertTrue(sent.getString("content").startsWith(ActionConfigs.BASE_URL + "files/"));
		worker.close();
	}

	@Test
	public void picturesFromAlbumAndCameraAreSent() throws Exception {
		Peer worker = new Peer("1003");
		chat.findViewById(R.id.moreFunctionImg).performClick();
		// Item 0 of the function panel asks for a picture with ACTION_PICK.
		page(R.id.functionPager).performItemClick(null, 0, 0);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File album = image(new File(chat.getCacheDir(), "album.png"));
		// The result points to the PNG through a file URI, and the screen sends it as a type 1
		// message.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		waitForRows(1);
		assertEquals(1, worker.read().getInt("msgType"));

		DeviceMediaStore.install();
		// Item 1 starts the camera.
		page(R.id.functionPager).performItemClick(null, 1, 1);
		Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		image(new File(ImageUtil.PHOTO_GRAPH_PATH));
		// The camera result carries no data, so the picture must come from the file at
		// PHOTO_GRAPH_PATH, written just before.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		waitForRows(2);
		JSONObject sent = worker.read();
		assertEquals(1, sent.getInt("msgType"));
		assertTrue(sent.getString("content").startsWith(ActionConfigs.BASE_URL + "files/"));
		worker.close();
	}

	@Test
	public void locationIsPickedAndSent() throws Exception {
		Peer worker = new Peer("1003");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		here.setTime(System.currentTimeMillis());
		// Simulates a GPS fix at 116.4, 39.9. The sent param must carry these same coordinates to
		// within 1e-9.
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		chat.findViewById(R.id.moreFunctionImg).performClick();
		// Item 2 opens the map picker for a result. It is launched from its intent and confirmed
		// with the title's right button.
		page(R.id.functionPager).performItemClick(null, 2, 2);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		SelectLocationMapActivity map = (SelectLocationMapActivity) TestSupport.open(pick);
		map.findViewById(R.id.titleRightText).performClick();
		assertTrue(map.isFinishing());
		// Passes the map's own result code and intent back to the chat, which then sends a type 3
		// message.
		shadowOf(chat).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		waitForRows(1);
		JSONObject sent = worker.read();
		assertEquals(3, sent.getInt("msgType"));
		JSONObject where = new JSONObject(sent.getString("param"));
		assertEquals(116.4, where.getDouble("lon"), 1e-9);
		assertEquals(39.9, where.getDouble("lat"), 1e-9);
		worker.close();
	}

	@Test
	public void olderMessagesLoadOnPullAndAFailedMessageIsResent() throws Exception {
		MessageManager messages = MessageManager.getInstance(chat);
		// Saves 25 messages whose times differ only in seconds (00 to 24), so message i is the
		// i-th oldest.
		for (int i = 0; i < 25; i++) {
			RecMessageItem old = new RecMessageItem();
			old.setMsgId("old-" + i);
			old.setSendId("1003");
			old.setContent("第" + i + "条");
			old.setSendTime(String.format("2015-01-01 00:00:%02d", i));
			messages.saveMessage("1001", "1003", "王建国", "", old);
		}
		// Rebuilds the screen so it loads the saved history. The first page shows 20 rows, and a
		// pull loads the older 5.
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup();
		chat = screen.get();
		list = (ListView) chat.findViewById(R.id.chatListView);
		waitForRows(20);
		((PullDownLoadListView.OnTopRefreshListener) ReflectionHelpers.getField(list, "topRefreshListener")).onRefresh();
		waitForRows(25);
		// 回到聊天界面时不重复显示
		screen.pause().resume();
		waitForRows(25);
		assertEquals("第0条", ((RecMessageItem) list.getAdapter().getItem(1)).getContent());

		// 连接断开时发送失败，连接恢复后重发
		LoginTask.getSession().closeNow();
		// Waits until the server sees 1001 offline, so the send below fails.
		TestSupport.waitFor(() -> !ChatServer.isOnline("1001"));
		EditText edit = (EditText) chat.findViewById(R.id.messageEdit);
		edit.setText("还在吗");
		chat.findViewById(R.id.messageSendBtn).performClick();
		// A failed send shows a toast, keeps the text in the box, and marks the row as failed.
		assertTrue(TestSupport.lastToast().contains(chat.getString(R.string.chat_infos_send_fail)));
		assertEquals("还在吗", edit.getText().toString());
		assertEquals(RecMessageItem.STATUS_FAILED, row(1).getSendStatus());

		Peer worker = new Peer("1003");
		// Logging in again reconnects. The failed row's resend view is then built from the
		// adapter's last index and clicked.
		ChatTestSupport.login("13800000001", "1001");
		View failed = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		failed.findViewById(R.id.chatResendText).performClick();
		assertEquals("还在吗", worker.read().getString("content"));
		assertEquals(RecMessageItem.STATUS_SENT, row(1).getSendStatus());
		worker.close();
	}

	@Test
	public void closingTheChatClosesItsConversation() {
		ActivityController<ChatActivity> other = Robolectric.buildActivity(ChatActivity.class,
				new Intent(MyApplication.getContext(), ChatActivity.class).putExtra("sendId", "1002")).setup();
		// currentFriendJid holds the sendId of the chat opened last (here 1002, after the setup's
		// 1003), and destroying that chat sets it back to null.
		assertEquals("1002", ChatActivity.currentFriendJid);
		other.pause().stop().destroy();
		assertNull(ChatActivity.currentFriendJid);
	}
}
