/*
 * Shows a message center screen: a header with entries for notices, group chat and customer
 * service sits above a list of recent chat contacts, each with its last message. On every resume
 * it starts two background tasks. One loads the recent contacts into msgList and the adapter, and
 * the other counts unread scene-3 notices for the header badge. It also registers a receiver for
 * "roster.newmessage" that repeats both loads, and onPause unregisters that receiver. Tapping a
 * contact opens ChatActivity for that sender, and a long press offers to delete that sender's chat
 * and notice history.
 */
package com.elnevex.hxj.view.message.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.im.groupchat.ui.GroupsListActivity;
import com.elnevex.hxj.im.manager.MessageManager;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.im.model.MessageHistoryItem;
import com.elnevex.hxj.im.workmsg.ui.WorkMsgListActivity;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.DialogFactory;
import com.elnevex.hxj.view.custom.PullDownLoadListView;
import com.elnevex.hxj.view.message.adapter.MessageCenterMainAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterMainActivity extends BaseListActivity {

	private PullDownLoadListView recentMessageListView = null;
	private MessageCenterMainAdapter msgAdapter = null;
	/**
	 * Backing list that the click and long-click handlers index into. It is filled only in
	 * getDataTask.onPostExecute, which replaces its whole content each time.
	 */
	private List<MessageHistoryItem> msgList = null;
	private View headView;
	
	private RelativeLayout noticeLayout, groupChatLayout, customerServiceLayout;
	private TextView noticeNoReadText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_main_fragment);
		
		initTitle(getString(R.string.message_center));
		
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Both the badge count and the contact list are reloaded every time the screen comes back
		// to the foreground, so changes made on other screens show up here.
		getMessageNoReadNum();
		getRecentNews();

		// Registration here pairs with unregisterReceiver in onPause, so the receiver is active
		// only while the screen is resumed. Unregistering a receiver that is not registered throws
		// IllegalArgumentException, so the two calls must stay balanced.
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.newmessage");
		registerReceiver(receiver, filter);
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		recentMessageListView = (PullDownLoadListView) findViewById(R.id.recentMessageListView);

		msgList = new ArrayList<MessageHistoryItem>();
		msgAdapter = new MessageCenterMainAdapter(mContext);
		recentMessageListView.setAdapter(msgAdapter);
		
		// Inflated with a null parent, so the view has no layout params yet. measureView supplies
		// MATCH_PARENT width and WRAP_CONTENT height defaults and measures it before it is added
		// as a list header.
		headView = LayoutInflater.from(mContext).inflate(R.layout.news_header, null);
		initHeadView(headView);
		measureView(headView);
		recentMessageListView.addHeaderView(headView);

		recentMessageListView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {
			@Override
			public void onRefresh() {
				// getRecentNews only starts an AsyncTask, so the next line resets the refresh
				// header at once. getDataTask.onPostExecute calls onRefreshComplete again when the
				// data arrives.
				getRecentNews();
				
				recentMessageListView.onRefreshComplete();
			}
		});
		recentMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first two rows are header views
				if(position > 1) {	
					// Example: list position 2 maps to msgList index 0 and position 5 to index 3.
					MessageHistoryItem bean = msgList.get(position - 2);
					
					Intent chatIntent = new Intent(mContext, ChatActivity.class);
					chatIntent.putExtra("sendId", bean.getSendId());
					chatIntent.putExtra("sendName", bean.getSendNickName());
					chatIntent.putExtra("sendUrl", bean.getSendUserAvatar());
					chatIntent.putExtra("msgScene", bean.getMsgScene());
					// The operate extra is always "customerService", whatever the row. returnName
					// carries this screen's trimmed title text.
					chatIntent.putExtra("operate", "customerService");
					chatIntent.putExtra("returnName", titleText.getText().toString().trim());
					startActivity(chatIntent);
				}
			}
		});
		recentMessageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false for the header rows leaves the long press unconsumed, so no
				// dialog is shown for them.
				if (position <= 1) {
					return false;
				}
				final MessageHistoryItem bean = msgList.get(position - 2);

				// The dialog has a single entry. The chosen string is compared with del_msg
				// instead of relying on the index.
				final List<String> items = new ArrayList<String>();

				final String del_msg = getResources().getString(R.string.del_msg);

				items.add(del_msg);

				AlertDialog.Builder adb = DialogFactory.getAlertDialogBuilder(mContext);
				adb.setItems(items.toArray(new String[items.size()]), 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						String s = items.get(which);
						if (del_msg.equals(s)) {
							// Deletes both the chat history and the notice history for this sender
							// id. It then broadcasts "roster.newmessage", which this screen's own
							// receiver also handles by reloading the list and the badge, in
							// addition to the direct getRecentNews call.
							MessageManager.getInstance(mContext).delChatHisWithSb(bean.getSendId());
							NoticeManager.getInstance(mContext).delNoticeHisWithSb(bean.getSendId());
							sendBroadcast(new Intent("roster.newmessage"));

							getRecentNews();
						}
					}
				}).show();
				return true;
			}
		});
	}
	
	/**
	 * All three header rows share onClickListener, which dispatches on the clicked view's id.
	 */
	private void initHeadView(View headView) {
		noticeLayout = (RelativeLayout) headView.findViewById(R.id.noticeLayout);
		noticeNoReadText = (TextView) headView.findViewById(R.id.noticeNoReadText);
		groupChatLayout = (RelativeLayout) headView.findViewById(R.id.groupChatLayout);
		customerServiceLayout = (RelativeLayout) headView.findViewById(R.id.customerServiceLayout);
		
		noticeLayout.setOnClickListener(onClickListener);
		groupChatLayout.setOnClickListener(onClickListener);
		customerServiceLayout.setOnClickListener(onClickListener);
	}
	
	/* 测量该view的高度 */
	private void measureView(View child) {
		// Ensures the header has layout params to read; views inflated without a parent have none.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED with size 0, so a MATCH_PARENT or WRAP_CONTENT width
		// produces an unspecified width spec instead of a fixed one.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
				params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		// Example: a fixed height of 120px gives EXACTLY 120. WRAP_CONTENT (-2), MATCH_PARENT (-1)
		// or 0 gives UNSPECIFIED, which lets the header take its natural content height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.noticeLayout:
				Intent noticeIntent = new Intent();
				noticeIntent.setClass(mContext, WorkMsgListActivity.class);
				// Scene 3 is the same value getNoticeDataTask counts, so the badge and the opened
				// list refer to the same notices.
				noticeIntent.putExtra("msgScene", 3);
				startActivity(noticeIntent);
				break;
			case R.id.groupChatLayout:
				Intent groupIntent = new Intent();
				groupIntent.setClass(mContext, GroupsListActivity.class);
				startActivity(groupIntent);
				break;
			case R.id.customerServiceLayout:
				Intent customerIntent = new Intent();
				customerIntent.setClass(mContext, CustomerServiceListActivity.class);
				startActivity(customerIntent);
				break;

			default:
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 更新新消息列表
			if ("roster.newmessage".equals(action)) {
				// Reloads both the contact list and the unread badge whenever the new-message
				// action arrives.
				getRecentNews();
				getMessageNoReadNum();
			}
		}
	};
	
	/**
	 * 获取最新消息
	 */
	private void getRecentNews() {
		new getDataTask().execute();
	}
	
	/**
	 * 获取消息未读条数
	 */
	private void getMessageNoReadNum() {
		new getNoticeDataTask().execute();
	}
	
	// 后台只读取，列表在界面线程清空和填充（点击时读的就是它）
	class getDataTask extends AsyncTask<Integer, Integer, List<MessageHistoryItem>> {
		@Override
		protected List<MessageHistoryItem> doInBackground(Integer... params) {
			// Runs off the UI thread and queries recent contacts, each with its last message, for
			// the logged-in user id.
			return MessageManager.getInstance(mContext).
					getChatRecentContactsWithLastMsg(UserPrefs.getUserId(), mContext);
		}

		@Override
		protected void onPostExecute(List<MessageHistoryItem> result) {
			if (msgList == null) {
				msgList = new ArrayList<MessageHistoryItem>();
			} 

			// Clearing before addAll replaces the old rows rather than appending to them, which
			// keeps the click index mapping correct.
			if (msgList.size() > 0) {
				msgList.clear();
			}

			msgList.addAll(result);

			// Hands the refreshed list to the adapter so the displayed rows line up with the
			// indexes the click handlers use.
			msgAdapter.setNoticeList(msgList);

			recentMessageListView.onRefreshComplete();
		}
	}
	
	/**
	 * 获取未读条数
	 *
	 */
	class getNoticeDataTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Counts unread items for scene 3 only, the scene the notice header entry opens.
			return NoticeManager.getInstance(mContext).getMsgSceneUnReadCount(UserPrefs.getUserId(), 3);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Example: a result of 5 shows "5" and makes the badge visible. A result of 0 clears
			// the text and hides the badge with GONE.
			if (result > 0) {
				noticeNoReadText.setText(String.valueOf(result));
				noticeNoReadText.setVisibility(View.VISIBLE);
			} else {
				noticeNoReadText.setText("");
				noticeNoReadText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume registers it again
		unregisterReceiver(receiver);
	}
}
