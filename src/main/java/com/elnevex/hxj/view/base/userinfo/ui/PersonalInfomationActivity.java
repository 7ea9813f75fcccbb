/*
 * Shows a user profile fetched from the user endpoint. onCreate reads userId, userName and operate
 * from the intent, binds the views and posts getUserInfo; userInfoHandler turns a code "1" reply
 * into a UserItem, and fillData copies it into the text fields, rating bar and avatar. Several
 * places decide whether the profile belongs to someone else by the same test, a non-empty userId
 * that differs from UserPrefs.getUserId(). That test chooses the request parameter, the call and
 * chat buttons, and the extras sent when sections are tapped. Back, from the title or the system
 * key, finishes with RESULT_OK and a slide animation.
 */
package com.elnevex.hxj.view.base.userinfo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.message.model.UserItem;
import com.elnevex.hxj.view.my.other.BlurImageview;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfomationActivity extends BaseActivity implements View.OnClickListener{
	/** 用户的ID */
	private String userId;
	/** 用户名 */
	private String userName;
	/** 页面的操作 */
	private String operate;
	/** 显示基本信息-头像 */
	private RoundBitmapImageView avatarImg;

	
    private Bitmap avaterBitmap;


	/** 显示基本信息-基本信息 */
	private LinearLayout baseInfoLayout;
	/** 显示基本信息-用户信息 */
	private LinearLayout personalInfoLayout;
	/** 显示基本信息-图品 */
	private RelativeLayout photoRtLayout;
	/** 显示基本信息-评价 */
	private RelativeLayout reviewsRtLayout;
	
	/** 显示工种/等级模块 */
	private RelativeLayout workTypeInfoRtLayout;

	// 工人基本信息信息模块
	/** 工人姓名 */
	private TextView nameText;
	/** 电话号码 */
	private TextView telephoneText;
	/** 工种 */
	private TextView workTypeText;
	/** 工龄 */
	private TextView seniorityText;
	/** 籍贯 */
	private TextView nativeText;
	// 操作按钮模块
	/** 操作容器 */
	private LinearLayout operateLayout;
	/** 拨打电话标记 */
	private TextView makeCallText;
	/** 聊天标记 */
	private TextView chatOperateText;
	
	// 最新评价模块
	/** 最新评价-分数 */
	private TextView reviewsScoreText;
	/** 最新评价-星星 */
	private RatingBar scoreRatBar;

	/** 未牌照文字 */
	private TextView noPhotoText;
	/** 返回的数据 */
	private UserItem userItem;
	/** 图片加载 */
	private UniversalImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_infomation_activity);
		mContext = this;
		initView();
		getPersonalInfo(); // 获取返回的数据
	}

	/**
	 * 初始化标题
	 */
	@Override
	protected void initTitle(String titleStr) {
		super.initTitle(titleStr);
		// The left title button does the same as onBackPressed, so both ways out return RESULT_OK
		// with the same animation.
		titleLeftText.setText(getString(R.string.back));
		titleLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalInfomationActivity.this.setResult(RESULT_OK);
				PersonalInfomationActivity.this.finish();
				PersonalInfomationActivity.this.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	/** 初始化界面参数 */
	private void initView() {
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		operate = getIntent().getStringExtra("operate");
		// The name from the intent becomes the title, which onClick later forwards as returnName.
		initTitle(userName);
		imageLoader = new UniversalImageLoader(mContext);
		// Static list shared with the photo screens, started empty for this profile.
		SavePicture.imgList = new ArrayList<ImageItem>();
		personalInfoLayout = getView(R.id.personalInfoLayout);
		baseInfoLayout = (LinearLayout) findViewById(R.id.BaseInfoRtLayout);
		avatarImg = (RoundBitmapImageView) findViewById(R.id.avaterImg);
		avatarImg.setOnClickListener(this);
		photoRtLayout = (RelativeLayout) findViewById(R.id.photoInfoRtLayout);
		photoRtLayout.setOnClickListener(this);

		reviewsRtLayout = (RelativeLayout) findViewById(R.id.reviewsRtLayout);
		reviewsRtLayout.setOnClickListener(this);

		workTypeInfoRtLayout = (RelativeLayout) findViewById(R.id.workTypeInfoRtLayout);
		workTypeInfoRtLayout.setOnClickListener(this);

		nameText = getView(R.id.nameText);
		telephoneText = getView(R.id.telephoneText);
		workTypeText = getView(R.id.workTypeText);
		seniorityText = getView(R.id.seniorityText);
		nativeText = getView(R.id.nativeText);
		
		operateLayout = getView(R.id.operateLayout);
		makeCallText = (TextView) findViewById(R.id.makeCallText);
		makeCallText.setOnClickListener(this);
		chatOperateText = (TextView) findViewById(R.id.chatOperateText);
		chatOperateText.setOnClickListener(this);
		reviewsScoreText = getView(R.id.reviewsScoreText);
		scoreRatBar = getView(R.id.scoreRatBar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PhotoManageActivity's onDestroy sets the shared list to null, so coming back here makes
		// a new empty one.
		if (SavePicture.imgList == null) {
			SavePicture.imgList = new ArrayList<ImageItem>();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a non-empty list is cleared and set to null; an empty one is left in place.
		if (SavePicture.imgList != null && SavePicture.imgList.size() > 0) {
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}

	/** 获取工人信息 */
	private void getPersonalInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getUserInfo"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		// A userId equal to the signed-in user's id is treated like no id, so the request asks for
		// the caller's own profile.
		if (!StringUtil.isEmpty(userId)
				&& !UserPrefs.getUserId().equals(userId)) {
			// 获取别人的信息
			params.add(new BasicNameValuePair("userId", userId));
		}
		httpPostAsync(ActionConfigs.USER, params, userInfoHandler);
	}

	AsyncHttpResponseHandler userInfoHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext,
						getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (statusCode == 200 && responseBody != null
					&& responseBody.length > 0) {
				try {
					MyLog.i("hbyz", new String(responseBody));
					JSONObject obj = new JSONObject(new String(responseBody));
					// userItem is set only by this branch, so it stays null until a code "1"
					// reply; the photo, chat and call clicks read it.
					if (obj.getString("code").equals("1")) {
						userItem = new UserItem(obj);
						personalInfoLayout.setVisibility(View.VISIBLE);
						fillData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// A failed request still gives the header the same default background that fillData
			// uses when there is no avatar.
			baseInfoLayout.setBackgroundResource(R.drawable.bg_worker_info);
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}
	};

	/** 数据赋值到界面 */
	private void fillData() {
		// 基本信息模块
		if (!StringUtil.isEmpty(userItem.getMobile())) {
			telephoneText.setText(userItem.getMobile());
			//操作部分
			makeCallText.setVisibility(View.VISIBLE);
		}
		if (!StringUtil.isEmpty(userItem.getUserName())) {
			nameText.setText(userItem.getUserName());
		}
		if (!StringUtil.isEmpty(userItem.getMobile())) {
			telephoneText.setText(userItem.getMobile());
		}
		if (!StringUtil.isEmpty(userItem.getProfessionname())) {
			workTypeText.setText(userItem.getProfessionname());
		}
		if (!StringUtil.isEmpty(userItem.getSeniority())) {
			// Shows the raw seniority value followed by the seniority_number string, e.g. a value
			// of 5 becomes 5 followed by that string.
			seniorityText.setText(userItem.getSeniority()
					+ getResources().getString(R.string.seniority_number));
		}
		if (!StringUtil.isEmpty(userItem.getNativeplace())) {
			nativeText.setText(userItem.getNativeplace());
		}
		// 最新评价模块
		if (!StringUtil.isEmpty(userItem.getEvaluateScore())) {
			reviewsScoreText.setText(userItem.getEvaluateScore()
					+ getResources().getString(R.string.score));
			// The score must be a numeric string: "4.5" is shown as 4.5 followed by the score
			// string and sets the rating bar to 4.5.
			scoreRatBar.setRating(Float.parseFloat(userItem.getEvaluateScore()));
		}
		// 操作按钮模块
		// 判断是不是自己的信息，除自己以外都可以操作（聊天和电话）
		if (!StringUtil.isEmpty(userId)
				&& !UserPrefs.getUserId().equals(userId)) {
			// 如果页面不是从会话页面过来才显示聊天按钮
			if (!StringUtil.isEmpty(operate) && operate.equals("chat")) {// 如果页面是从会话页面过来
				// Opened from a conversation, so a chat button would lead back to where the user
				// came from.
				chatOperateText.setVisibility(View.GONE);
			} else {
				chatOperateText.setText(getString(R.string.send_message));
				chatOperateText.setVisibility(View.VISIBLE);
			}
			operateLayout.setVisibility(View.VISIBLE);
		} else {
			operateLayout.setVisibility(View.GONE);
		}
		// 加载图片
		if (!StringUtil.isEmpty(userItem.getHeadimage())) {
			// The avatar view is loaded through the image loader with a default placeholder;
			// SetBgAsyncTask then downloads a bitmap of the head image to set both the avatar and
			// a blurred header background.
			imageLoader.imgLoader(
					StringUtil.photoSizeUrl(userItem.getHeadimage(),
							1), avatarImg,
					R.drawable.ic_default_avatar, false);
			new SetBgAsyncTask().execute(userItem.getHeadimage());
		} else {
			baseInfoLayout.setBackgroundResource(R.drawable.bg_worker_info);
		}
	}

	/** 异步加载头像并设置模糊背景 */
	private class SetBgAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the main thread and builds the URL from userItem; the URL passed to execute
			// is not read.
			return imageLoader.getBitmapFromUrl(ImageUtil.photoSizeUrl(
					userItem.getHeadimage(), 1));
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// A null result puts a default image on the avatar and leaves the header background as
			// it was.
			if (bmp != null) {
				avatarImg.setImageBitmap(bmp);
				baseInfoLayout.setBackground(BlurImageview.BlurImages(bmp,
						mContext));
			}else{
				avatarImg.setImageResource(R.drawable.bg_defaut_image);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoInfoRtLayout:
			// 跳转到查看图品的页面
			Intent intent = new Intent(mContext, PhotoManageActivity.class);
			if (!StringUtil.isEmpty(userId)
					&& !UserPrefs.getUserId().equals(userId)) {
				// 是否显示头像管理
				intent.putExtra("showDelete", false);// 如果是查看别人的图品则不显示
			} else {
				intent.putExtra("showDelete", true);// 如果是查看自己的图品则显示
			}
			// photolist is attached only when the profile has photos; PhotoManageActivity shows an
			// empty grid when the extra is absent.
			if (userItem.getPhotoUrlList().size() > 0) {
				intent.putExtra("photolist",
						(ArrayList<ImageItem>) userItem.getPhotoUrlList());
			}
			intent.putExtra("returnName", titleText.getText().toString());
			startActivity(intent);
			break;
		case R.id.workTypeInfoRtLayout: // 转到工种/等级页面
			Intent levelIntent = new Intent();
			levelIntent.putExtra("returnName", titleText.getText().toString());
			levelIntent.putExtra("userId", userId);
			levelIntent.setClass(this, WorkTypeGradeActivity.class);
			startActivity(levelIntent);
			break;
		case R.id.reviewsRtLayout:// 转到工人的评论记录list，点击后自动发起请求将数据放入activity中
			
			Intent reviewsIntent = new Intent(this, CustomerReviewsRecordListActivity.class);
			if (!StringUtil.isEmpty(userId)
					&& !UserPrefs.getUserId().equals(userId)) {
				// Without workerId the reviews screen requests the caller's own reviews.
				reviewsIntent.putExtra("workerId",userId);// 如果是查看别人的信息
			}
			reviewsIntent.putExtra("returnName", titleText.getText().toString());
			startActivity(reviewsIntent);
			break;

		case R.id.chatOperateText: // 会话
			Intent chatIntent = new Intent();
			chatIntent.setClass(mContext, ChatActivity.class);
			chatIntent.putExtra("msgScene", 0);
			// sendId, sendName and sendUrl tell ChatActivity who the conversation is with.
			chatIntent.putExtra("sendId", userId);
			chatIntent.putExtra("sendName", userItem.getUserName());
			chatIntent.putExtra("sendUrl", userItem.getHeadimage());
			startActivity(chatIntent);
			break;
		case R.id.makeCallText: // 工人电话
			// ACTION_CALL places the call at once rather than opening the dialer, and needs the
			// CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + userItem.getMobile()));
			startActivity(callIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super; finishing here with RESULT_OK matches the title back button.
		PersonalInfomationActivity.this.setResult(RESULT_OK);
		PersonalInfomationActivity.this.finish();
		PersonalInfomationActivity.this.overridePendingTransition(
				android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
