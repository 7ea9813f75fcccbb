/*
 * Shows a paged list of community posts fetched from the server and lets a logged-in user publish,
 * comment, delete a comment, praise and cancel a praise. Page requests go through getListData and
 * responseHandler, which replace the list when start is 0 and append otherwise. The adapter calls
 * back into onComment, onPraise and onDeleteComment. Each callback records dynamicid and
 * currentPosition, passes isNotLoadging, and posts through submitHandler. On success,
 * submitHandler changes the local item according to operateType. The isLoading flag allows one
 * such request at a time and is cleared in submitHandler.onFinish.
 */
package com.elnevex.hxj.view.service.community.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.service.community.adapter.CommunityAdatper;
import com.elnevex.hxj.view.service.community.model.CommentItem;
import com.elnevex.hxj.view.service.community.model.CommunityItem;
import com.elnevex.hxj.view.service.community.model.PraiseUserItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *功能描述：社区动态
 */

public class CommunityActivity extends BaseListActivity implements CommunityAdatper.OnRequestCallBackListener{

	/**
	 * Request code for PublishActivity; onActivityResult reloads from the first page when that
	 * screen returns RESULT_OK with this code.
	 */
	private static final int PUBLISH = 10;
	
	/**评论**/
	private static final int COMMENT_OPERATE = 20;
	/**删除评论**/
	private static final int DELETE_COMMENT_OPERATE = 21;
	/**点赞**/
	private static final int PRAISE_OPERATE = 22;
	/**取消赞**/
	private static final int CANCEL_PRAISE_OPERATE = 23;
	
	/**
	 * Shown only when a first page (start 0) comes back with no rows, and hidden whenever a page
	 * has rows.
	 */
	private ImageView nullRemindImg;
	/**
	 * Set by isNotLoadging when a submit is allowed; submitHandler.onSuccess reads it to choose
	 * which local change to apply to the item at currentPosition.
	 */
	private int operateType;
	
	//标识是否是自己的动态
	private boolean isMyDynamic = false;
	//忽略用户的操作
	private boolean isLoading = false;
	
	//--------------------------评论弹出框-------------------------------------
	/**弹出界面根布局**/
	private View rootLayout;
	/**评论操作view**/
	private View commentView;
	/**评论输入框**/
    private EditText commentContentEdit;
    
	private Button sendBtn;

	/**
	 * A new popup is built on each initCommentPopupWindow call; onDestroy dismisses it if it is
	 * still showing.
	 */
	private PopupWindow commentPopup;
	private LinearLayout mFaceRoot;
	private ImageButton mFaceSwitchBtn;
	private ViewPager mFaceViewPager;
	private int mCurrentPage = 0;		//腾讯表情当前页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity);
		
		// Defaults to false; when true it picks the "my community" title and adds isMyDynamic=1 to
		// every list request.
		isMyDynamic = getIntent().getBooleanExtra("isMyDynamic", false);
		
		// initView runs first so the adapter and nullRemindImg exist before the list is set up and
		// the first page is requested, since responseHandler uses both.
		initView();
		initListView();
		setListViewListener();
		getListData();
	}

	private void initView() {
		if(isMyDynamic){
			initTitle(getResources().getString(R.string.my_community));
			
		}else{
			initTitle(getResources().getString(R.string.community));
		
		}
		
		nullRemindImg = (ImageView) findViewById(R.id.nullRemindImg);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		
		// Registering this activity as the callback is what routes row actions to onComment,
		// onPraise and onDeleteComment.
		adapter = new CommunityAdatper(this);
		((CommunityAdatper)adapter).setOnRequestCallBackListener(this);
		
	}
	
	@Override
	protected void initTitle(String title) {
		super.initTitle(title);
		titleRightImg.setVisibility(View.VISIBLE);
		titleRightImg.setBackgroundResource(R.drawable.ic_publish);
		titleRightImg.setOnClickListener(listener);
	}
	
	protected void setListViewListener() {
 		listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting start and total makes the request ask for the first page, and
				// responseHandler then clears the list before adding rows.
				start = 0;
				total = 0;
				getListData();
				
			}
		});
		
	    listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {
			
			@Override
			public void onRefresh() {
				// after the rows already in the list, so a page that failed is asked for again
				start = list.size();
				getListData();
			}
		});
	}
	
	/**
	 * The token is sent only when logged in. For example, after 10 rows with limit 10, a bottom
	 * refresh sends startpos 10, length 10 and the total last returned by the server.
	 */
	private void getListData(){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType",
				"getDynamics"));
		if(MyApplication.getInstance().isHasLogin()){
			params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		}
		
		if(isMyDynamic){
			params.add(new BasicNameValuePair("isMyDynamic", "1"));
		}
		
		params.add(new BasicNameValuePair("startpos", String.valueOf(start)));
		params.add(new BasicNameValuePair("length", String.valueOf(limit)));
		params.add(new BasicNameValuePair("total", String.valueOf(total)));
		
		httpPostAsync(ActionConfigs.DYNAMIC, params, responseHandler);
	}

    /**
     * Parses only an HTTP 200 with a non-empty body. A body without "rows" leaves the list
     * untouched, and a JSON error is printed and otherwise ignored.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
    	
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(statusCode == HttpStatus.SC_OK && responseBody != null && responseBody.length > 0){
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if(JsonUtils.isExistObj(obj, "rows")){
						JSONArray array = obj.getJSONArray("rows"); 
						if(JsonUtils.isExistObj(obj, "total")){
							total = obj.getInt("total");
						}
	                    
						// count is the number of rows in this page. The bottom refresh starts at
						// the number of rows in the list: start 0 with 10 rows gives a next start
						// of 10, and a page with 0 rows leaves it where it was.
						count = array.length();
						
						// start 0 means a refresh, so old rows are dropped. Any other start
						// appends the page after the rows already shown.
						if(list == null){
							list = new ArrayList<>();
						}else if(start == 0){
							list.clear();
						}
						if(array.length() > 0){
							for(int i=0; i<array.length(); i++){
								CommunityItem item = new CommunityItem(array.optJSONObject(i));
								list.add(item);
							}
							nullRemindImg.setVisibility(View.GONE);
						}else if(start == 0){
							nullRemindImg.setVisibility(View.VISIBLE);
						}
						
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			MyLog.i("hxj",getStringById(R.string.get_data_failure));
			// The isFinishing checks keep the handler from touching dialogs of an activity that is
			// closing.
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
				// Called in onFinish so the pull-to-refresh state ends after both success and
				// failure.
				listView.onRefreshComplete();
			}
			
			MyLog.i("hxj",getStringById(R.string.get_data_finish));
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sendBtn:				//发送评论按钮点击
				
				// Sending needs a login. The popup is dismissed if showing, and the text is read
				// after that. Empty text sends nothing.
				if(!MyApplication.getInstance().isHasLogin()){
					showToast(mContext, getStringById(R.string.please_login_first));
				}else{
					if (commentPopup.isShowing()) {
						commentPopup.dismiss();
					} else {
						commentPopup.showAsDropDown(rootLayout, 0, 0);
					}
					
					// Kept in a field because submitHandler adds this text to the local item once
					// the server confirms the comment.
					commentContent = commentContentEdit.getText().toString();
					if(!StringUtil.isEmpty(commentContent)){
						mInputMethodManager.hideSoftInputFromWindow(commentContentEdit.getWindowToken(), 0);
						
						if(isNotLoadging(COMMENT_OPERATE)){
							submitCommentData(dynamicid, commentContent);
						}
					
					    // The field is cleared after non-empty text whether or not isNotLoadging
					    // let the request go.
					    commentContentEdit.setText("");
					}
				}
				
					
				break;
				
			case R.id.titleRightImg:
				//发表动态
				if(!MyApplication.getInstance().isHasLogin()){
					showToast(mContext, getStringById(R.string.please_login_first));
				}else{
					Intent intent = new Intent(CommunityActivity.this,PublishActivity.class);
					// The result comes back in onActivityResult under PUBLISH.
					startActivityForResult(intent, PUBLISH);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**评论动态id**/
	private String dynamicid;
	/**评论内容**/
	private String commentContent;
	
	/**
	 * Posts a comment on the post with the given id; the reply is handled by submitHandler with
	 * operateType COMMENT_OPERATE.
	 */
	private void submitCommentData(String id,String content){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "comment"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("dynamicid", id));
		params.add(new BasicNameValuePair("content", content));
		
		httpPostAsync(ActionConfigs.DYNAMIC, params, submitHandler);
	}
	
	/**
	 * Index into list of the post the pending operation targets, set by the adapter callbacks
	 * before the request and read in submitHandler.onSuccess.
	 */
	private int currentPosition;
	/**
	 * The post id is taken from the list item at position, while id is the comment id.
	 */
	private void deleteComment(int position,String id){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "deleteComment"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		
		CommunityItem item = (CommunityItem) list.get(position);
		params.add(new BasicNameValuePair("dynamicid", item.getDynamicid()));
		params.add(new BasicNameValuePair("commentid", id));
		
		httpPostAsync(ActionConfigs.DYNAMIC, params, submitHandler);
		
	}

    /**
     * Posts a praise for the post id; on success submitHandler marks the item praised and adds the
     * current user.
     */
    private void praiseData(String id){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "praise"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("dynamicid", id));
		
		httpPostAsync(ActionConfigs.DYNAMIC, params, submitHandler);
	}
    
    /**
     * The operation string is sent exactly as written; submitHandler undoes the praise locally on
     * success.
     */
    private void cancelPraiseData(String id){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "canclePraise"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("dynamicid", id));
			
		httpPostAsync(ActionConfigs.DYNAMIC, params, submitHandler);
	}
    
	/**
	 * Shared by all four operations. Only code 1 changes the local item; code 0 shows a failure
	 * toast, other codes are only logged, and any "msg" in the reply is logged.
	 */
	private AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler(){

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				if(statusCode == HttpStatus.SC_OK && responseBody != null && responseBody.length > 0){
					MyLog.i("hxj" + new String(responseBody));
					
					JSONObject obj = new JSONObject(new String(responseBody));
					int resultCode = obj.optInt("code");
					
					// Example: a praise confirmed on an item with 3 praises sets praise to true,
					// makes the count 4 and appends the current user.
					if(resultCode == 1){
						MyLog.i("hxj",getStringById(R.string.success));
						
						CommunityItem item = (CommunityItem) list.get(currentPosition);
						
						// Comment, delete comment, praise and cancel praise change the local item.
						switch (operateType) {
						case COMMENT_OPERATE:
							item.setCommentCount(item.getCommentCount()+1);
							item.getComments().add(new CommentItem(commentContent,UserPrefs.getUser().getUserName()));
							
							adapter.notifyDataSetChanged();
							break;

						case DELETE_COMMENT_OPERATE:
							// onDeleteComment left the deleted comment's id in dynamicid.
							for(int i=0; i< item.getComments().size(); i++){
								// Only the first matching comment is removed and counted down; if
								// none matches, nothing changes but the adapter is still notified.
								if(dynamicid.equals(((CommentItem) item.getComments().get(i)).getId())){
									item.getComments().remove(i);
									item.setCommentCount(item.getCommentCount()-1);
									break;
								}
							}
							adapter.notifyDataSetChanged();
							break;

						case PRAISE_OPERATE:
							item.setPraise(true);
							item.setPraiseCount(item.getPraiseCount()+1);
							item.getPraiseUsers().add(new PraiseUserItem(UserPrefs.getUser().getUserId(),UserPrefs.getUser().getUserName()));
							
							adapter.notifyDataSetChanged();
							break;
							
						case CANCEL_PRAISE_OPERATE:
							item.setPraise(false);
							// Example: 4 praises become 3 even if the current user is not found in
							// the praise-user list.
							item.setPraiseCount(item.getPraiseCount()-1);
							
							List<PraiseUserItem> userList = item.getPraiseUsers();
							String userId = UserPrefs.getUser().getUserId();
							for(int i=0; i< userList.size(); i++){
								PraiseUserItem praiseUser = userList.get(i);
								if(praiseUser.getUserid().equals(userId)){
									userList.remove(i);
									break;
								}
							}
							
							adapter.notifyDataSetChanged();
							break;

						default:
							break;
						}
						
					}else if(resultCode == 0){
						MyLog.i("hxj",getStringById(R.string.failure));
						showToast(mContext, getStringById(R.string.submit_failure));
					}else{
						MyLog.i("hxj",getStringById(R.string.exception));
					}
					
					if(JsonUtils.isExistObj(obj, "msg")){
						MyLog.i("hxj",obj.optString("msg"));
					}
					
				}else{
					MyLog.i("hxj","statusCode=" + statusCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("hxj",getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if(!isFinishing()){
				stopProgressDialog(mContext);
			}
			
			// Cleared in onFinish so the next operation is allowed after both success and failure.
			isLoading = false;
			MyLog.i("hxj",getStringById(R.string.get_data_finish));
		}
	};

	/**
	 * If a request is running, shows a toast and returns false. Otherwise it records the operation
	 * type, sets isLoading and returns true. A caller that gets true must send a request, because
	 * only submitHandler.onFinish resets the flag.
	 */
	private boolean isNotLoadging(int operateType){
		boolean canLoad = true;
		if(isLoading){
			
			showToast(mContext, getStringById(R.string.data_operate));
			canLoad = false;
			
		}else{
			
			this.operateType = operateType;
			isLoading = true;
		}
		
		return canLoad;
	}
	
	
	//腾讯表情布局
	private List<String> mFaceMapKeys;
	private InputMethodManager mInputMethodManager;
	/**
	 * Inflates a new comment view and wires the send and face buttons to the shared listener. It
	 * shows the popup at the bottom of the content root with focus so the keyboard can appear. A
	 * newly built popup is not showing, so the show branch runs.
	 */
	public void initCommentPopupWindow() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        commentView = LayoutInflater.from(this).inflate(R.layout.comment_popwindow, null);
        mFaceSwitchBtn = (ImageButton) commentView.findViewById(R.id.faceSwitchBtn);
        sendBtn = (Button) commentView.findViewById(R.id.sendBtn);
        mFaceRoot = (LinearLayout) commentView.findViewById(R.id.face_ll);
        mFaceViewPager = (ViewPager) commentView.findViewById(R.id.viewPager);
        
        sendBtn.setOnClickListener(listener);
        mFaceSwitchBtn.setOnClickListener(listener);
        
        commentContentEdit = (EditText) commentView.findViewById(R.id.commentContentEdit);
        commentContentEdit.requestFocus();
        commentContentEdit.setFocusable(true);
        commentContentEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger lift the face panel is hidden; returning false lets the EditText still
				// handle the touch normally.
				if(event.getAction() == MotionEvent.ACTION_UP){
			    	mFaceRoot.setVisibility(View.GONE);
			    	mIsFaceShow = false;
			    }
				return false;
			}
		});
        
        commentPopup = new PopupWindow(commentView);
        commentPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        commentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        commentPopup.setBackgroundDrawable(new PaintDrawable());
        commentPopup.setFocusable(true);
        commentPopup.setOutsideTouchable(false);
        commentPopup.update();       
        commentPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        // The first child of the content frame is the anchor for showing the popup at the bottom.
        root = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        
        if (commentPopup.isShowing()) {
        	commentPopup.dismiss();
		} else {
			commentContentEdit.requestFocus();
			commentPopup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

    }

	private boolean mIsFaceShow = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_OK is ignored, so a cancelled publish does not reload.
		if(resultCode == RESULT_OK){
			
			switch (requestCode) {
			case PUBLISH:		//发表动态返回
				MyLog.i("---发表动态返回---");
				start = 0;
				total = 0;
				getListData();
				
				break;

			default:
				break;
			}
		}
		
	}
	
	/**顶部根布局**/
	private View root;
	
	@Override
	public void onComment(String id,int position) {
		if(!MyApplication.getInstance().isHasLogin()){
			showToast(mContext, getStringById(R.string.please_login_first));
		}else{
			
			initCommentPopupWindow();
			this.dynamicid = id;
			currentPosition = position;
        }
	}

	@Override
	public void onPraise(String id,  boolean isPraise,int position) {
		dynamicid = id;
		currentPosition = position;
		
		if (!MyApplication.getInstance().isHasLogin()) {
			showToast(mContext,
					getStringById(R.string.please_login_first));
		}else{
			if(isPraise){
				
				if(isNotLoadging(CANCEL_PRAISE_OPERATE)){
					cancelPraiseData(id);
				}
				
			}else{
				
				if(isNotLoadging(PRAISE_OPERATE)){
					praiseData(id);
				}
			}
		}
	}

	@Override
	public void onDeleteComment(final String id, final int position) {
		MyLog.i("---删除评论---");
		
		// dynamicid holds the comment id here, which submitHandler matches against the item's
		// comments. The request is sent only from the confirm button.
		this.dynamicid = id;
		currentPosition = position;
		
		OpenDialog.getInstance().showTwoBtnListenerDialog(CommunityActivity.this, "删除评论", "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isNotLoadging(DELETE_COMMENT_OPERATE)){
							deleteComment(position, id);
						}
						
						dialog.dismiss();
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		// The shared static SavePicture.imgList is cleared and set to null when this screen is
		// destroyed.
		super.onDestroy();
		if (commentPopup != null && commentPopup.isShowing()) {
			commentPopup.dismiss();
		}
		
		if (SavePicture.imgList != null) {
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}
}
