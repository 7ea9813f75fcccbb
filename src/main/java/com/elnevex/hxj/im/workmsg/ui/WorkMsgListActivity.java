/*
 * Lists work messages for the scene given in "msgScene", loaded for the current user id through
 * MessageManager in a background task. A tap opens a detail screen chosen by message type and
 * passes id, content, type and an optional workId parsed from the item's JSON param. A long press
 * offers deleting the message from both MessageManager and NoticeManager, then broadcasts
 * "roster.newmessage" and reloads. The pull-down header takes list position 0, so row positions
 * map to workMsgList indexes shifted by one. The receiver is registered in onResume and
 * unregistered in onPause, so the two calls must stay paired.
 */
package com.elnevex.hxj.im.workmsg.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.manager.MessageManager;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.im.model.MessageHistoryItem;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.im.workmsg.adapter.WorkMsgAdapter;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.DialogFactory;
import com.elnevex.hxj.view.custom.PullDownLoadListView;
import com.elnevex.hxj.view.my.supplementorder.SupplementOrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Work message list for one scene. It reloads on resume, on pull-down and on every
 * "roster.newmessage" broadcast while it is in front.
 */
public class WorkMsgListActivity extends BaseListActivity {
	private PullDownLoadListView workMsgListView = null;
	private WorkMsgAdapter workMsgAdapter = null;
	private List<MessageHistoryItem> workMsgList = null;
	/**
	 * Set from UserPrefs in initView and read by the background task as the receiving user.
	 */
	private String receiveId = "";
	private int msgScene;

	private int pageSize = 10;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_msg_list_activity);
		mContext = this;
		initView();
	}

	private void initView() {

		// Scene 0 is used when no extra is given, and the same value both titles the screen and
		// filters the query.
		msgScene = getIntent().getIntExtra("msgScene", 0);
		initTitle(RecMessageItem.getMsgSceneName(mContext, msgScene));

		receiveId = UserPrefs.getUserId();
		workMsgListView = (PullDownLoadListView) findViewById(R.id.recent_news_list);
		workMsgList = new ArrayList<MessageHistoryItem>();
		workMsgAdapter = new WorkMsgAdapter(mContext);
		workMsgListView.setAdapter(workMsgAdapter);
		workMsgListView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {
			@Override
			public void onRefresh() {
				getRecentNews();
			}
		});
		workMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so position 3 maps to workMsgList index 2.
				if (position >= 1) {
					final MessageHistoryItem operateItem = workMsgList.get(position - 1);

					String  param	=	operateItem.getParam();

					try {
						Intent workIntent	=	new Intent ();
						// A param without an "id" key gives "" from optString, so no workId extra
						// is added.
						if(!StringUtil.isEmpty(param)) {
							// Malformed JSON throws here and is caught below, so no screen opens
							// for that tap.
							JSONObject jsonObj  = new JSONObject(param);
							String  workId	=	jsonObj.optString("id");
							if(!StringUtil.isEmpty(workId)) {
								workIntent.putExtra("workId", workId);
							}
						}

						workIntent.putExtra("msgId", operateItem.getMsgId());
						workIntent.putExtra("msgContent", operateItem.getContent());
						workIntent.putExtra("msgType", operateItem.getMsgType());

						// Types not listed fall to default and the tap does nothing.
						switch (operateItem.getMsgType()) {
							// Message types shown as plain text details
							case 6:
							case 23:
							case 100:
							case 101:
							case 102:
							case 103:
							case 104:
							case 105:
							case 106:
							case 107:
							case 108:
							case 109:
							case 110:
								workIntent.setClass(mContext,
										WorkMsgDetailActivity.class);
								startActivity(workIntent);
								break;

							case 111:				//补单申请
								// Receives the same extras as the plain text details, including
								// workId when the param had one.
								workIntent.setClass(mContext, SupplementOrderDetailActivity.class);
								startActivity(workIntent);
								break;
							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		workMsgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Position 0 is the pull-down header
				if (position < 1) {
					return false;
				}
				final MessageHistoryItem bean = workMsgList.get(position - 1);
				// The dialog shows this one entry, and onClick maps the chosen index back through
				// the same list and compares the text.
				final List<String> items = new ArrayList<String>();
				final String del_msg = getResources().getString(R.string.del_msg);
				items.add(del_msg);

				AlertDialog.Builder adb = DialogFactory
						.getAlertDialogBuilder(mContext);
				adb.setItems(items.toArray(new String[items.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								String s = items.get(which);
								if (del_msg.equals(s)) {
									// Deletes by message id from both stores before notifying, so
									// the reload reads the state after deletion.
									MessageManager.getInstance(mContext)
											.delChatMsg(
													bean.getMsgId());
									NoticeManager
											.getInstance(mContext)
											.delNoticeHisWithMsgId(
													bean.getMsgId());
									// While this screen is resumed its own receiver also gets this
									// broadcast and starts another reload.
									sendBroadcast(new Intent(
											"roster.newmessage"));
									getRecentNews();
								}
							}

						}).show();
				return true;
			}
		});
	}
	/**
	 * Each call starts a new task, so resume, pull-down, broadcasts and deletions can each trigger
	 * a separate load.
	 */
	private void getRecentNews() {
		new getDataTask().execute();
	}

	/**
	 * Reads the notices off the UI thread. onPostExecute clears and refills the shared
	 * workMsgList on the UI thread, where taps read it, and gives the adapter that same list.
	 */
	class getDataTask extends AsyncTask<Integer, Integer, List<MessageHistoryItem>> {
		@Override
		protected List<MessageHistoryItem> doInBackground(Integer... params) {
			// Runs on a worker thread and reads receiveId and msgScene, which initView sets before
			// any load can start.
			return MessageManager.getInstance(mContext)
					.getWorkMsgAndIsRead(mContext,
							receiveId, msgScene);
		}

		@Override
		protected void onPostExecute(List<MessageHistoryItem> result) {
			if (workMsgList == null) {
				workMsgList = new ArrayList<MessageHistoryItem>();
			}
			// The list is cleared rather than replaced, so the adapter and the click handlers keep
			// pointing at the same object.
			if (workMsgList.size() > 0) {
				workMsgList.clear();
			}
			workMsgList.addAll(result);
			workMsgAdapter.setNoticeList(workMsgList);
			// Ends the pull-down state even when the load was started by resume or a broadcast.
			workMsgListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getRecentNews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.newmessage");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode, so any child returning RESULT_OK reaches
		// this path.
		switch (resultCode) {
			case Activity.RESULT_OK:
				if (data != null) {
					// When an id comes back, that message is deleted from both stores, and the
					// list reloads twice, once inside this block and once below.
					String msgId = data.getStringExtra("msgId");
					if (!StringUtil.isEmpty(msgId)) {
						Log.i("-------------", "msgId=" + msgId);
						MessageManager.getInstance(mContext).delChatMsg(msgId);
						NoticeManager.getInstance(mContext).delNoticeHisWithMsgId(msgId);
						sendBroadcast(new Intent("roster.newmessage"));
						getRecentNews();
					}
				}
				getRecentNews();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume registers it again
		unregisterReceiver(receiver);
	}

	/**
	 * The filter registers only "roster.newmessage", and onReceive checks the action again before
	 * reloading.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("roster.newmessage".equals(action)) {
				getRecentNews();
			}
		}
	};

}
