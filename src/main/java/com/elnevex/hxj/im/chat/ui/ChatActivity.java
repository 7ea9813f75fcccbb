/*
 * Chat screen for one conversation, holding a message list with an input bar that switches between
 * a text row, a hold-to-record voice row, an emoji grid and a paged grid of extra actions. Typed
 * text goes straight to sendMessage. Photos, camera shots, map locations and voice clips are first
 * uploaded over HTTP, and the returned url is then sent as a message. The type argument is 0 for
 * text, 1 for a picture, 2 for voice and 3 for a location. Panel visibility is tracked by the
 * flags mIsFaceShow, mIsAddMore and mIsInput, and each click handler resets these so that at most
 * one input panel stays open. Images are staged in the static SavePicture.imgList before upload
 * and cleared when the screen is destroyed.
 */
package com.elnevex.hxj.im.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.baidu.location.SelectLocationMapActivity;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.base.AChatActivity;
import com.elnevex.hxj.im.chat.adapter.ChatMoreFunctionAdapter;
import com.elnevex.hxj.im.chat.adapter.FaceAdapter;
import com.elnevex.hxj.im.chat.adapter.FacePageAdeapter;
import com.elnevex.hxj.im.chat.adapter.MessageListAdapter;
import com.elnevex.hxj.im.groupchat.ui.GroupsInfoActivity;
import com.elnevex.hxj.im.model.ChatMoreFunctionItem;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.model.LocationMapItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.FaceData;
import com.elnevex.hxj.util.FileUtil;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.custom.PullDownLoadListView;
import com.elnevex.hxj.view.custom.RecordButton;
import com.elnevex.hxj.view.custom.VoicePlayer;
import com.elnevex.hxj.view.custom.face.CirclePageIndicator;
import com.elnevex.hxj.view.my.serveorder.ui.RepairShifuActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on AChatActivity, which supplies sendId, sendName, msgScene, page, the title views and
 * the send, resend and message-loading calls used here.
 */
public class ChatActivity extends AChatActivity{

	/**
	 * Grid pager of extra actions, opened by the plus button and closed by every other input mode.
	 */
	private LinearLayout moreFunctionLayout;
	private final static int FUNCTION_ALBUM = 0;// 相册
	private final static int FUNCTION_PHOTOGRAPH = 1;// 照相
	public final static int FUNCTION_LOCATION = 2;// 位置
	public final static int GROUP_INFO = 3;//群组资料


	/**
	 * Number of action slots per pager page. A grid click maps to page * FUNCTION_NUM + position,
	 * so page 0, position 2 gives FUNCTION_LOCATION.
	 */
	public final static int FUNCTION_NUM = 8;

	private MessageListAdapter adapter = null;
	// ----表情相关----------------------
	private ViewPager faceViewPager;
	private LinearLayout faceLayout;
	private CirclePageIndicator faceIndicator;

	private InputMethodManager mInputMethodManager;
	private ImageView faceSwitchImg;
	private ImageView recordSwitchImg;
	private ImageView keyboardSwitchImg;
	private ImageView moreFunctionImg;
	private LinearLayout messageLayout;
	private LinearLayout recordLayout;
	private EditText messageEdit = null;//文本输入
	private Button messageSendBtn = null;//发送按钮

	// 标志位
	private boolean mIsFaceShow = false;// 是否显示表情
	/**
	 * True while the text box holds at least one character. It decides whether the send button or
	 * the plus button is shown when the text row comes back.
	 */
	private boolean mIsInput = false; // 标志位，区分有无内容
	/**
	 * Open state of the action panel, flipped by the plus button and cleared by the other modes.
	 */
	private boolean mIsAddMore = false; // 标志位，是否显示＋号功能按钮
	/**
	 * Emoji text keys copied once from the face map's key set. The index into this list must line
	 * up with the index into the map's values.
	 */
	private List<String> mFaceMapKeys;// 表情
	/**
	 * Emoji pager page currently shown, kept in step by the indicator listener and used to turn a
	 * cell position into a global emoji index.
	 */
	private int mCurrentFacePage = 0;// 表情页
	/**
	 * Action pager page currently shown, kept in step by the indicator listener.
	 */
	private int mCurrentFunctionPage = 0;// 功能页

	private ViewPager functionPager;
	private CirclePageIndicator functionIndicator;
	// 功能
	private int charFounctionId[] = { FUNCTION_ALBUM, FUNCTION_PHOTOGRAPH, FUNCTION_LOCATION};
	/**
	 * The three parallel arrays give one action's id, icon and label at the same index, so their
	 * lengths and order must stay matched.
	 */
	private int charFounctionPhotoResurce[] = { R.drawable.ic_chat_album,
		R.drawable.ic_chat_photograph, R.drawable.ic_chat_location};
	private int chatFounctionName[] = { R.string.picture, R.string.take_photo,
		R.string.chat_location};
	private List<BaseItem> functionList;

	/**
	 * The ids used here also serve as request codes, so each chosen action's result comes back to
	 * onActivityResult under the same value.
	 */
	private GridView.OnItemClickListener onItemClickListener = new GridView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent functionIntent = new Intent();
			functionIntent.putExtra("isChat", true);
			functionIntent.putExtra("returnName", titleText.getText().toString());
			// Only one action page is built, so in practice this is the raw grid position: 0
			// album, 1 camera, 2 location.
			switch (mCurrentFunctionPage * FUNCTION_NUM + position) {
			case FUNCTION_ALBUM:
				ImageUtil.choosePhoto(mActivity, FUNCTION_ALBUM);
				break;
			case FUNCTION_PHOTOGRAPH:
				ImageUtil.takePhoto(mActivity, FileUtil.getSDCardPath()+"/Hxj/images/", 
						"photo.png", FUNCTION_PHOTOGRAPH);
				break;
			case FUNCTION_LOCATION:
				functionIntent.setClass(mContext, SelectLocationMapActivity.class);
				startActivityForResult(functionIntent, FUNCTION_LOCATION);
				break;
			}
		}
	};


	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Switches to voice input by hiding the keyboard, emoji and action panels and showing
			// the record row with a keyboard button to switch back.
			case R.id.recordSwitchImg:
				recordSwitchImg.setVisibility(View.GONE);
				keyboardSwitchImg.setVisibility(View.VISIBLE);

				faceLayout.setVisibility(View.GONE);
				mIsFaceShow = false;
				mIsAddMore = false;
				mInputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

				messageLayout.setVisibility(View.GONE);
				recordLayout.setVisibility(View.VISIBLE);
				moreFunctionLayout.setVisibility(View.GONE);
				break;
			// Returns to text input. Exactly one of the send button or the plus button is shown,
			// depending on whether text is present.
			case R.id.keyboardSwitchImg:
				recordSwitchImg.setVisibility(View.VISIBLE);
				keyboardSwitchImg.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				if(mIsInput){
					messageSendBtn.setVisibility(View.VISIBLE);
				}else{
					moreFunctionImg.setVisibility(View.VISIBLE);
				}
				mIsAddMore = false;
				moreFunctionLayout.setVisibility(View.GONE);
				break;
			// Toggles the emoji panel. When the panel is already open, it is closed and the soft
			// keyboard is shown in its place.
			case R.id.faceSwitchImg:
				recordSwitchImg.setVisibility(View.VISIBLE);
				keyboardSwitchImg.setVisibility(View.GONE);
				moreFunctionLayout.setVisibility(View.GONE);
				mIsAddMore = false;
				if (mIsFaceShow) {
					faceLayout.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(messageEdit, 0);
					mIsFaceShow = false;
				} else {
					// Hides the keyboard and waits 80 ms before showing the emoji panel, so the
					// two do not appear on screen together.
					mInputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					faceLayout.setVisibility(View.VISIBLE);
					mIsFaceShow = true;
				}
				break;
			case R.id.messageSendBtn:
				// Trimmed before checking, so input made only of spaces counts as empty and is not
				// sent.
				String message = messageEdit.getText().toString().trim();
				if ("".equals(message)) {
					Toast.makeText(ChatActivity.this,
							getResources().getString(R.string.chat_no_empty),Toast.LENGTH_SHORT).show();
				}else {
					// The text is cleared only after sendMessage returns. If it throws, a toast is
					// shown and the typed text is put back.
					try {
						sendMessage(message, 0,-1, null);
						messageEdit.setText("");
					} catch (Exception e) {
						showToast(ChatActivity.this, getResources().getString(R.string.chat_infos_send_fail));
						messageEdit.setText(message);
					}
				}
				break;
			case R.id.moreFunctionImg:
				recordSwitchImg.setVisibility(View.VISIBLE);
				keyboardSwitchImg.setVisibility(View.GONE);
				// Each tap flips the action panel. The text row is restored and the emoji panel
				// and keyboard are closed either way.
				mIsAddMore = !mIsAddMore;
				if (mIsAddMore) {
					moreFunctionLayout.setVisibility(View.VISIBLE);
				} else {
					moreFunctionLayout.setVisibility(View.GONE);
				}
				recordLayout.setVisibility(View.GONE);
				messageLayout.setVisibility(View.VISIBLE);
				faceLayout.setVisibility(View.GONE);
				mIsFaceShow = false;
				mInputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
				break;
			case R.id.titleRightImg:
				// msgScene 1 opens the group's info page and waits for its result under
				// GROUP_INFO. Any other scene opens the worker page for sendId.
				if(msgScene == 1){
					Intent groupInfoIntent = new Intent();
					groupInfoIntent.setClass(mContext, GroupsInfoActivity.class);
					groupInfoIntent.putExtra("userId", sendId);
					startActivityForResult(groupInfoIntent, GROUP_INFO);
				}else{
					Intent workerInfoIntent = new Intent();
					workerInfoIntent.setClass(mContext, RepairShifuActivity.class);
					workerInfoIntent.putExtra("workerid", sendId);
					workerInfoIntent.putExtra("title", sendName);
					startActivity(workerInfoIntent);
				}
				break;
			default:
				break;
			}
		}
	};

	private Activity mActivity;
	private Context mContext;
	/**
	 * Static id of the conversation now on screen. It is set in onCreate and cleared in onDestroy.
	 */
	public static String currentFriendJid;
	private String operate;
	private PullDownLoadListView chatListView;
	/**
	 * Action that started the pending upload. uploadPhotoHandler reads it to choose between a
	 * picture message and a location message.
	 */
	private int uploadPhotoType;//图片上传标志
	/**
	 * Longitude and latitude of the chosen place, filled in before the location snapshot is
	 * uploaded.
	 */
	private JSONObject locationObj;//位置对象
    
	/**
	 * Data is loaded before the views are built because initFunctionData fills functionList, which
	 * getFunctionGridView hands to its adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		mContext = this;
		mActivity = this;
		// Marks this conversation as open. sendId comes from the base class.
		currentFriendJid = sendId;
		operate = getIntent().getStringExtra("operate");
		
		initData();
		initFunctionData();

		initView();
		initFacePage(); 
		initFunctionPager();
	}

	private void initView() {
		// Context.INPUT_METHOD_SERVICE is the system service name for the InputMethodManager.
		mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no name, the title is set to empty text, but initTitle still runs so the right-hand
		// info button is set up.
		if (!TextUtils.isEmpty(sendName)) {
			initTitle(sendName);
		}else{
			initTitle("");
		}
		titleLeftText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chatListView = (PullDownLoadListView) findViewById(R.id.chatListView);
		adapter = new MessageListAdapter(mContext, getString(R.string.chat_message));
		adapter.setOperate(operate);
		// A resend tap on a failed row is passed to the base class resendMessage. The result is
		// shown later through refreshMessageAfterResend.
		adapter.setmResendMsgIfc(new MessageListAdapter.ResendMsgIfc() {
			
			@Override
			public void resendMsg(RecMessageItem item, int position) {
				resendMessage(item, position);
			}
		});
		chatListView.setAdapter(adapter);

		messageEdit = (EditText) this.findViewById(R.id.messageEdit);
		messageSendBtn = (Button) findViewById(R.id.messageSendBtn);
		messageSendBtn.setOnClickListener(clickListener);

		faceLayout = (LinearLayout) this.findViewById(R.id.faceLayout);
		faceViewPager = (ViewPager) this.findViewById(R.id.faceViewPager);
		faceIndicator = (CirclePageIndicator) this.findViewById(R.id.faceIndicator);
		faceSwitchImg = (ImageView) this.findViewById(R.id.faceSwitchImg);
		recordSwitchImg = (ImageView) this.findViewById(R.id.recordSwitchImg);
		keyboardSwitchImg = (ImageView) this.findViewById(R.id.keyboardSwitchImg);
		messageLayout = (LinearLayout) this.findViewById(R.id.messageLayout);
		recordLayout = (LinearLayout) this.findViewById(R.id.recordLayout);
		moreFunctionImg = (ImageView) this.findViewById(R.id.moreFunctionImg);
		
		moreFunctionLayout = (LinearLayout) this.findViewById(R.id.moreFunctionLayout);
		functionPager = (ViewPager) this.findViewById(R.id.functionPager);
		functionIndicator = (CirclePageIndicator) this.findViewById(R.id.functionIndicator);
		
		moreFunctionImg.setOnClickListener(clickListener);
		faceSwitchImg.setOnClickListener(clickListener);
		recordSwitchImg.setOnClickListener(clickListener);
		keyboardSwitchImg.setOnClickListener(clickListener);
		moreFunctionLayout.setOnClickListener(clickListener);

		recordBtn = (RecordButton) findViewById(R.id.recordBtn);
		// The record folder is created first so the recorder has somewhere to write. mkdirs does
		// nothing if the folder already exists.
		String path = RECORD_ROOT_PATH;
		File file = new File(path);
		file.mkdirs();
		// The file name is stamped once here, so every clip recorded while this screen is alive
		// uses the same save path.
		path += (System.currentTimeMillis() + ".amr");
		recordBtn.setSavePath(path);
		recordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath,int time) {
				MyLog.i("RECORD!!!finished!!!!!!!!!! save to " + audioPath);
				// The duration is saved before the upload starts because uploadFileHandler sends
				// it with the voice message.
				recordTime = time;
				File recordFile = new File(audioPath);
				if(recordFile.exists()){
					uploadFile(recordFile);
				}
			}
		});

		// Pulling down at the top loads the next older page.
		chatListView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {

			@Override
			public void onRefresh() {
				page++;
				// The batch is appended only when it is non-empty. The list then selects the row
				// at the batch's size, so with 20 loaded rows row 20 is selected.
				if (addNewMessage(page) != null && addNewMessage(page).size() >0) {
					adapter.appendAll(addNewMessage(page));
					chatListView.post(new Runnable() {
						public void run() {
							chatListView.setSelection(addNewMessage(page).size());
							chatListView.clearFocus();
						}
					});
				}
				// Ends the refresh spinner on every pull, even when nothing more was loaded.
				chatListView.onRefreshComplete();
			}
		});

		messageEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Shows send while there is text and the plus button when the box is empty, and
			// records the state in mIsInput.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mIsInput = true;
					messageSendBtn.setVisibility(View.VISIBLE);
					moreFunctionImg.setVisibility(View.GONE);
				} else {
					mIsInput = false;
					messageSendBtn.setVisibility(View.GONE);
					moreFunctionImg.setVisibility(View.VISIBLE);
				}
			}
		});

		// Touching the text box closes the emoji and action panels.
		messageEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mIsAddMore = false;
					moreFunctionLayout.setVisibility(View.GONE);
					faceLayout.setVisibility(View.GONE);
					mIsFaceShow = false;
				}
				// Returns false so the EditText still handles the touch itself, taking focus and
				// opening the keyboard.
				return false;
			}
		});
	}

	/**
	 * The info icon is shown only when no operate extra was passed and the user is logged in.
	 * Otherwise the right button stays as the base class left it.
	 */
	@Override
	protected void initTitle(String title) {
		super.initTitle(title);
		if(StringUtil.isEmpty(operate)){
			if(MyApplication.getInstance().isHasLogin()){
				if(msgScene == 1){
					titleRightImg.setImageResource(R.drawable.ic_group_info);
				}else{
					titleRightImg.setImageResource(R.drawable.ic_single_info);
				}
				titleRightImg.setVisibility(View.VISIBLE);
				titleRightImg.setOnClickListener(clickListener);

			}
		}
	}

	/**
	 * Rebuilds functionList from the three parallel arrays, clearing it first so repeated calls do
	 * not add the same entries twice.
	 */
	private void initFunctionData() {
		if (functionList == null) {
			functionList = new ArrayList<BaseItem>();
		}
		if (functionList.size() > 0) {
			functionList.clear();
		}
		for (int i = 0; i < charFounctionId.length; i++) {
			ChatMoreFunctionItem mItem = new ChatMoreFunctionItem();
			mItem.setFunctionId(charFounctionId[i]);
			mItem.setFunctionIcon(charFounctionPhotoResurce[i]);
			mItem.setFunctionName(mActivity.getResources().getString(chatFounctionName[i]));
			functionList.add(mItem);
		}
	}

	/**
	 * Builds the action pager and links it to its dot indicator, which reports page changes into
	 * mCurrentFunctionPage.
	 */
	private void initFunctionPager() {
		List<View> lv = new ArrayList<View>();
		// Only page 0 is created. With three actions and eight slots per page, one page holds them
		// all.
		for (int i = 0; i < 1; i++) {
			lv.add(getFunctionGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		functionPager.setAdapter(adapter);
		functionPager.setCurrentItem(mCurrentFunctionPage);
		functionIndicator.setViewPager(functionPager);
		adapter.notifyDataSetChanged();
		faceLayout.setVisibility(View.GONE);
		functionIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentFunctionPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Copies the emoji keys into a list so they can be reached by index.
	 */
	private void initData() {
		Set<String> keySet = FaceData.getMFaceData().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	/**
	 * Builds four emoji pages of seven-column grids. The panel starts hidden until the emoji
	 * button is pressed.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(mCurrentFacePage);
		faceIndicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLayout.setVisibility(View.GONE);
		faceIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentFacePage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Makes a four-column grid for one action page. The adapter receives pageIndex so it can pick
	 * that page's slice of functionList.
	 */
	private GridView getFunctionGridView(int pageIndex) {
		GridView functionGrid = new GridView(this);
		functionGrid.setNumColumns(4);
		functionGrid.setSelector(new ColorDrawable(
				Color.TRANSPARENT));
		functionGrid.setBackgroundColor(Color.TRANSPARENT);
		functionGrid.setCacheColorHint(Color.TRANSPARENT);
		functionGrid.setHorizontalSpacing(1);
		functionGrid.setVerticalSpacing(1);
		functionGrid.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		functionGrid.setGravity(Gravity.CENTER);
		functionGrid.setAdapter(new ChatMoreFunctionAdapter(mContext,
				functionList, pageIndex));
		// Stops the grid scrolling on drag, and all item taps go through onItemClickListener.
		functionGrid.setOnTouchListener(forbidenScroll());
		functionGrid.setOnItemClickListener(onItemClickListener);
		return functionGrid;
	}

	/**
	 * Makes a seven-column emoji grid for one page. On each page the cell at position FaceData.NUM
	 * is the delete key and the cells before it are emoji.
	 */
	private GridView getGridView(int pageIndex) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(
				Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, pageIndex));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Delete key: does nothing when the caret is at the start of the text.
				if (position == FaceData.NUM) {
					int selection = messageEdit.getSelectionStart();
					String text = messageEdit.getText().toString();
					if (selection > 0) {
						// substring runs to the end of the text. The whole "[...]" token, from the
						// last '[' to the caret, is removed only when the caret is at the very end
						// and the last character is ']' with a '[' before it. Otherwise one
						// character before the caret is deleted.
						String tail = text.substring(selection - 1);
						if ("]".equals(tail) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							int end = selection;
							messageEdit.getText().delete(start, end);
						} else {
							messageEdit.getText().delete(selection - 1,selection);
						}
					}
				} else {
					// Turns the page-local cell into a global emoji index. On page 1, position 3
					// this gives FaceData.NUM + 3.
					int count =  mCurrentFacePage * FaceData.NUM + position;
					// The drawable is taken from values() at the same index as the key in
					// mFaceMapKeys. The two match only while both follow the map's iteration
					// order.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							(Integer) FaceData.getMFaceData().getFaceMap().values().toArray()[count]);
					if (bitmap != null) {
						ImageSpan imageSpan = new ImageSpan(ChatActivity.this, bitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						// Covers the key text from '[' through ']' with the picture, then appends
						// it at the end of the box.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['),emojiStr.indexOf(']') + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						messageEdit.append(spannableString);
					} else {
						// When the drawable cannot be decoded, the plain key text is inserted at
						// the caret and the caret is moved to just after it.
						String ori = messageEdit.getText().toString();
						int index = messageEdit.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(
								ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						messageEdit.setText(stringBuilder.toString());
						messageEdit.setSelection(index+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Consumes ACTION_MOVE so the grid never scrolls on drag. Down and up events still pass
	 * through, so taps reach the item click listener.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true here stops the grid from handling the move.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * A message pushed in while the screen is open is added, and the list is set to keep scrolling
	 * to the newest row.
	 */
	@Override
	protected void receiveNewMessage(RecMessageItem message) {
		adapter.append(message);
		chatListView.post(new Runnable() {
			public void run() {
				chatListView.clearFocus();
			}
		});
		chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	/**
	 * Reloads messages each time the screen comes back into view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean scroll = false;
		// Scrolls only if the user was at or near the bottom. With 10 rows, a last visible
		// position of 9 is greater than 8, so the list scrolls.
		if (chatListView.getLastVisiblePosition() > adapter.getCount() - 2) {
			scroll = true;
		}
		// getMessages comes from the base class, and its results are appended to whatever the
		// adapter already holds.
		adapter.appendAll(getMessages());
		if (scroll) {
			// Posted so the selection runs after the list has laid out the new rows.
			chatListView.post(new Runnable() {
				public void run() {
					chatListView.setSelection(chatListView.getBottom());
					chatListView.clearFocus();
					chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			});
		}
	}

	/**
	 * Stages exactly one image in the static SavePicture.imgList, clearing any earlier one, then
	 * posts the upload. The reply arrives in uploadPhotoHandler.
	 */
	private void uploadPhoto(ImageItem imgItem){
		if (SavePicture.imgList == null) {
			SavePicture.imgList = new ArrayList<ImageItem>();
		}
		if (SavePicture.imgList.size() > 0) {
			SavePicture.imgList.clear();
		}
		SavePicture.imgList.add(imgItem);
		// Only the operation name and the user's token are sent as form fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "fileUpload"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		httpPostAsync(ActionConfigs.UPLOAD_FILE_URL, params,uploadPhotoHandler,true);
	}

	/*上传文件结果接口*/
	private AsyncHttpResponseHandler uploadPhotoHandler = new AsyncHttpResponseHandler (){
		// Acts only on an HTTP 200 with a non-empty body. Inside that, it requires code "1", a
		// data object and a non-empty url before anything is sent.
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(statusCode == 200 && responseBody!=null && responseBody.length>0){
				String result = new String(responseBody);
				MyLog.i("Result:" + result);
				JSONObject photoObj;
				try {
					photoObj = new JSONObject(result);
					if(photoObj.getString("code").equals("1") && JsonUtils.isExistObj(photoObj,"data")){
						JSONObject dataObj = photoObj.optJSONObject("data");
						if(JsonUtils.isExistObj(dataObj, "url")){
							String photoUrl = dataObj.optString("url");
							if (!StringUtil.isEmpty(photoUrl)) {
								// A location upload sends the image url along with the coordinate
								// JSON as type 3. Album and camera uploads send a plain picture as
								// type 1.
								if(uploadPhotoType == FUNCTION_LOCATION){//发送位置
									ChatActivity.this.sendMessage(photoUrl, 3,-1, locationObj.toString());
								}else{
									ChatActivity.this.sendMessage(photoUrl, 1,-1, null);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("Error:" + error.getMessage());
		}
	};

	/**
	 * Folder that voice clips are written to under external storage. It is created in initView
	 * before recording starts.
	 */
	public static String RECORD_ROOT_PATH= Environment.getExternalStorageDirectory().getPath()+"/Hxj/record/";//声音相对文件保存地址
	private RecordButton recordBtn;//录音按钮
	/**
	 * Length of the last finished clip, as reported by the record button.
	 */
	private int recordTime = 0;
	/**
	 * Wraps the operation name and token in JSON, encrypts it into the data field, and attaches
	 * the clip as fileBody. Any exception while building the request is printed and the upload is
	 * dropped.
	 */
	private void uploadFile(File recordFile) {
		try {
			RequestParams params = new RequestParams();
			JSONObject obj = new JSONObject();
			obj.put("operateType", "fileUpload");
			obj.put("token", UserPrefs.getToken());
			String tmp = obj.toString();
			params.put("data", StringUtil.getEncryptedData(tmp));
			params.put("fileBody", recordFile);
			httpPostAsync(ActionConfigs.UPLOAD_FILE_URL, params,uploadFileHandler);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Same success checks as the photo handler. A valid url is sent as a type 2 voice message with
	 * the saved duration.
	 */
	private AsyncHttpResponseHandler uploadFileHandler = new AsyncHttpResponseHandler (){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(statusCode == 200 && responseBody!=null && responseBody.length>0){
				String result = new String(responseBody);
				MyLog.i("Result:" + result);
				JSONObject fileObj;
				try {
					fileObj = new JSONObject(result);
					if(fileObj.getString("code").equals("1") && JsonUtils.isExistObj(fileObj,"data")){
						JSONObject dataObj = fileObj.optJSONObject("data");
						if(JsonUtils.isExistObj(dataObj, "url")){
							String recordUrl = dataObj.optString("url");
							if (!StringUtil.isEmpty(recordUrl)) {
								ChatActivity.this.sendMessage(recordUrl, 2,recordTime, null);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// no body when the request never reached the server
			MyLog.i("Error:" + (responseBody != null ? new String(responseBody)
					: (error != null ? error.getMessage() : null)));
		}
	};

	/**
	 * Handles replies from the album, camera, map picker and group info screens, keyed by the
	 * request codes used when each was started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FUNCTION_ALBUM:
			uploadPhotoType = FUNCTION_ALBUM;
			// Album result: the chosen uri is scaled to a bitmap and uploaded. Nothing is sent if
			// the request was cancelled or returned no uri.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						String photoUrl = uri.toString();
						Bitmap bitmap = ImageUtil.getAlbumsSuitableBigBitmap(mContext, uri);
						ImageItem albumItem = new ImageItem();
						albumItem.setBitmap(bitmap);
						albumItem.setPhotoName(ImageUtil.getPhotoName());
						albumItem.setImgURL(photoUrl);
						uploadPhoto(albumItem);
					}
				}
			}
			break;
		case FUNCTION_PHOTOGRAPH:
			uploadPhotoType = FUNCTION_PHOTOGRAPH;
			if (resultCode == RESULT_OK) {
				// Reads the shot back from the same fixed path that takePhoto was given, so each
				// new photo overwrites the last.
				String photoUrl = FileUtil.getSDCardPath() + "/Hxj/images/" + "photo.png";
				Bitmap bitmap = ImageUtil.getSuitableBigBitmap(mContext, photoUrl);
				ImageItem photoGraphItem = new ImageItem();
				photoGraphItem.setBitmap(bitmap);
				photoGraphItem.setPhotoName(ImageUtil.getPhotoName());
				photoGraphItem.setImgURL(photoUrl);
				uploadPhoto(photoGraphItem);
				// The recycle call is guarded, so a null bitmap's exception is ignored.
				try {
					bitmap.recycle();
				} catch (Exception e) {
				}
			}
			break;
		// Unlike the other cases, the result code is not checked here. A result with any data is
		// used.
		case FUNCTION_LOCATION:
			uploadPhotoType = FUNCTION_LOCATION;
			if (data!=null) {
				try {
					// Any failure in this block, such as a missing mapItem extra, is caught and
					// printed, and nothing is uploaded.
					LocationMapItem locationItem = (LocationMapItem)data.getSerializableExtra("mapItem");
					locationObj = new JSONObject();
					locationObj.put("lon", locationItem.getLongitude());
					locationObj.put("lat", locationItem.getLatitude());
					ImageItem photoGraphItem = new ImageItem();
					// The uploaded image is the static SavePicture.mBitmap rather than a picture
					// read from the returned intent.
					photoGraphItem.setBitmap(SavePicture.mBitmap);
					photoGraphItem.setPhotoName(ImageUtil.getPhotoName());
					uploadPhoto(photoGraphItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Result code 3 from group info closes this chat as well.
		case GROUP_INFO:
			if(resultCode == 3){
				finish();
			}
			break;
		}
	}

	/**
	 * Stops voice playback when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		VoicePlayer.onDestroy();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the open-conversation id only if it still names this chat, so an id set since by
		// another chat is kept.
		VoicePlayer.onDestroy();
		// The conversation is no longer open once its screen is gone.
		if (sendId != null && sendId.equals(currentFriendJid)) {
			currentFriendJid = null;
		}
		// Drops the staged upload images held in the static list so they do not outlive the
		// screen.
		if(SavePicture.imgList != null){
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}

	/**
	 * After a resend, the row is updated in place and the transcript mode is set back to normal,
	 * so the list does not jump to the bottom.
	 */
	@Override
	protected void refreshMessageAfterResend(RecMessageItem recMsg) {
		adapter.updateItem(recMsg);
		chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
	}
}
