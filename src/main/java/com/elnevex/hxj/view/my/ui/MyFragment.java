/*
 * Shows the user's profile header and entry rows. When logged in, it posts getUserInfo with the
 * stored token, turns the reply's "data" object into myInfoItem, and fillData shows the name,
 * account, gender icon and avatar. Most rows open their screen only when logged in and otherwise
 * show a login reminder. The avatar and settings rows return through onActivityResult, which
 * reloads data, resets to the logged-out view, or finishes the host activity. GetChatNoReadTask
 * refreshes the unread count on each onResume and on each "roster.newmessage" broadcast. The
 * receiver is registered in onResume and unregistered in onPause, so the two calls must stay
 * paired.
 */
package com.elnevex.hxj.view.my.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseListFragment;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.login.LoginActivity;
import com.elnevex.hxj.view.message.ui.MessageCenterMainActivity;
import com.elnevex.hxj.view.my.fitmentorder.ui.FitmentOrderActivity;
import com.elnevex.hxj.view.my.fitting.ui.FittingActivity;
import com.elnevex.hxj.view.my.other.BlurImageview;
import com.elnevex.hxj.view.my.serveorder.model.MyInfoItem;
import com.elnevex.hxj.view.my.serveorder.ui.ServeOrderActivity;
import com.elnevex.hxj.view.my.setting.SettingActivity;
import com.elnevex.hxj.view.my.supplementorder.SupplementOrderActivity;
import com.elnevex.hxj.view.service.community.ui.CommunityActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @see 我的
 */
public class MyFragment extends BaseListFragment {
	// 代付费订单
	private RelativeLayout fitmentOrderRtLayout;
	// 耗材补差
	private RelativeLayout supplementOrderRtLayout;
	// 服务订单
	private RelativeLayout serviceOrderRtLayout;
	// 装修进度
	private RelativeLayout fitmentProgressRtLayout;
	// 我的消息
	private RelativeLayout myMessageRtLayout;
	// 我的动态
	private RelativeLayout myDynamicRtLayout;
	// 设置
	private RelativeLayout settingRtLayout;
	// 个人资料
	private RelativeLayout myInfoRtLayout;
	// 我的消息数
	private TextView messageUnreadText;
	// 个人资料
	private MyInfoItem myInfoItem;
	// 头像
	private RoundBitmapImageView avatarImg;
	// 名字
	private TextView myNameText;
	// 账号
	private TextView accountsText;
	private UniversalImageLoader imageLoader;

	/**
	 * Request codes that tell onActivityResult which launched screen returned.
	 */
	private final static int MY_INFO = 10;
	private final static int SETTING = 11;
	private final static int LOGIN = 12;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is set here, before onCreateView, because the image loader, click handlers and
		// response handler all use it.
		mActivity = getActivity();
		imageLoader = new UniversalImageLoader(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.my_fragment, container, false);
		initView(myView);
		// When logged out, no request is made: the name shows the login prompt, the account line
		// is hidden and the gender icon is removed.
		if (MyApplication.getInstance().isHasLogin()) {
			getData();
		} else {
			myNameText.setText(getStringById(R.string.login_register));
			accountsText.setVisibility(View.GONE);
			myNameText.setCompoundDrawables(null, null, null, null);
		}
		
		return myView;
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		
		/*** 获取消息未读数 **/
		new GetChatNoReadTask().execute();

		// A new filter is registered on each resume; onPause must unregister the same receiver
		// before the next registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.newmessage");
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}

	private void initView(View view) {
		initTitle(view, getResources().getString(R.string.me));

		titleLeftText.setVisibility(View.GONE);
		
		myInfoRtLayout = (RelativeLayout) view.findViewById(R.id.myInfoRtLayout);
		fitmentOrderRtLayout = (RelativeLayout) view.findViewById(R.id.fitmentOrderRtLayout);
		supplementOrderRtLayout = (RelativeLayout) view.findViewById(R.id.supplementOrderRtLayout);
		serviceOrderRtLayout = (RelativeLayout) view.findViewById(R.id.serviceOrderRtLayout);
		fitmentProgressRtLayout = (RelativeLayout) view.findViewById(R.id.fitmentProgressRtLayout);
		myMessageRtLayout = (RelativeLayout) view.findViewById(R.id.myMessageRtLayout);
		myDynamicRtLayout = (RelativeLayout) view.findViewById(R.id.myDynamicRtLayout);
		settingRtLayout = (RelativeLayout) view.findViewById(R.id.settingRtLayout);
		
		messageUnreadText = (TextView) view.findViewById(R.id.messageUnreadText);
		avatarImg = (RoundBitmapImageView) view.findViewById(R.id.avatarImg);
		myNameText = (TextView) view.findViewById(R.id.myNameText);
		accountsText = (TextView) view.findViewById(R.id.accountsText);
		
		avatarImg.setOnClickListener(listener);
		fitmentOrderRtLayout.setOnClickListener(listener);
		supplementOrderRtLayout.setOnClickListener(listener);
		serviceOrderRtLayout.setOnClickListener(listener);
		fitmentProgressRtLayout.setOnClickListener(listener);
		myMessageRtLayout.setOnClickListener(listener);
		myDynamicRtLayout.setOnClickListener(listener);
		settingRtLayout.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The avatar opens profile details when logged in. Otherwise it opens login for
			// result, and a successful login finishes the host activity.
			case R.id.avatarImg:
				if(MyApplication.getInstance().isHasLogin()) {
					Intent intent = new Intent(mActivity, MyInfoDetailActivity.class);
					startActivityForResult(intent, MY_INFO);
				} else {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(intent, LOGIN);
				}
				break;
			case R.id.fitmentOrderRtLayout:// 代付费订单
				if(MyApplication.getInstance().isHasLogin()) {
					Intent intent = new Intent(mActivity, FitmentOrderActivity.class);
					mActivity.startActivity(intent);
				} else {
					showDialogRemindLogin(MyFragment.this);
				}
				break;
			case R.id.supplementOrderRtLayout:// 耗材补差
				if(MyApplication.getInstance().isHasLogin()) {
					Intent intent = new Intent(mActivity, SupplementOrderActivity.class);
					mActivity.startActivity(intent);
				} else {
					showDialogRemindLogin(MyFragment.this);
				}
				break;
			case R.id.serviceOrderRtLayout:// 服务订单
				if(MyApplication.getInstance().isHasLogin()) {
					Intent intent = new Intent(mActivity, ServeOrderActivity.class);
					mActivity.startActivity(intent);
				} else {
					showDialogRemindLogin(MyFragment.this);
				}
				break;
			case R.id.fitmentProgressRtLayout:// 装饰进度
				if(MyApplication.getInstance().isHasLogin()) {
					Intent intent = new Intent(mActivity, FittingActivity.class);
					mActivity.startActivity(intent);
				} else {
					showDialogRemindLogin(MyFragment.this);
				}
				break;
			case R.id.myMessageRtLayout:// 我的消息
				// The message center opens without any login check.
				Intent msgIntent = new Intent();	
				msgIntent.setClass(mActivity, MessageCenterMainActivity.class);
				startActivity(msgIntent);
				break;
			case R.id.myDynamicRtLayout:// 我的动态
				if(MyApplication.getInstance().isHasLogin()) {
					Intent intent = new Intent(mActivity, CommunityActivity.class);
					intent.putExtra("isMyDynamic", true);
					startActivity(intent);
				} else {
					showDialogRemindLogin(MyFragment.this);
				}
				break;
			case R.id.settingRtLayout:// 设置
				// Settings opens whether or not the user is logged in; an OK result is taken as
				// logout and resets the header.
				Intent intent = new Intent(mActivity, SettingActivity.class);
				startActivityForResult(intent, SETTING);
				break;
			}
		}
		
	};

	private void getData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getUserInfo"));
		// The request is authorized only by the token stored in UserPrefs.
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		httpPostAsync(ActionConfigs.USER, params, responseHandler);
    	
    }
    
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() { 
        
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Only a non-empty 200 body is parsed. A JSON error is printed, and the header keeps
			// what it showed before.
			if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Without a "data" object, myInfoItem keeps its previous value and the view is
					// not refilled.
					if (JsonUtils.isExistObj(obj, "data")) {
						myInfoItem = new MyInfoItem(obj.optJSONObject("data"));
						fillData();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			// The isFinishing checks avoid dialog and error UI on an activity that is closing.
			if (!mActivity.isFinishing()) {
				httpFail();
			}
		}
		
		@Override
		public void onStart() {
			if (!mActivity.isFinishing()) {
				startProgressDialog(getResources().getString(R.string.get_data));
			}
		}
		
		@Override
		public void onFinish() {
			if (!mActivity.isFinishing()) {
				stopProgressDialog();
			}
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};
	
	private void fillData() {
		String phoneNumber = myInfoItem.getMobile();
		accountsText.setText(getStringById(R.string.accounts_desc) + phoneNumber);
		if (StringUtil.isEmpty(myInfoItem.getRealname())) {
			// With no real name, the name falls back to the mobile from index 7 on. An
			// 11-character mobile yields its last four characters, and one shorter than 7
			// characters makes substring throw.
			myNameText.setText(getStringById(R.string.phone_last_number) + phoneNumber.substring(7));
		} else {
			myNameText.setText(myInfoItem.getRealname());
		}
		// 初始化男女图标
		Drawable drawable = null;
		// Only the exact sex value "1" gets the boy icon; any other value, including empty, gets
		// the girl icon.
		if("1".equals(myInfoItem.getSex())) {
			drawable = getResources().getDrawable(R.drawable.ic_sex_boy);
		} else {
			drawable = getResources().getDrawable(R.drawable.ic_sex_girl);
		}
		// setCompoundDrawables uses the drawable's existing bounds, so without setBounds the icon
		// would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		myNameText.setCompoundDrawables(null, null, drawable, null);
		
		// The URL passed here is not used: doInBackground reads myInfoItem's head image when the
		// task runs.
		new SetBgAsyncTask().execute(myInfoItem.getHeadimage());
	}
	
	private class SetBgAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the main thread, so the network fetch for the avatar bitmap doesn't block
			// the UI.
			return imageLoader.getBitmapFromUrl(ImageUtil.photoSizeUrl(myInfoItem.getHeadimage(), 1));
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// A loaded bitmap sets the avatar and a blurred copy becomes the header background. A
			// null result shows the default avatar and leaves the background unchanged.
			if (bmp != null) {
				avatarImg.setImageBitmap(bmp);
				myInfoRtLayout.setBackgroundDrawable(BlurImageview.BlurImages(bmp, mActivity));
			} else {
				avatarImg.setImageResource(R.drawable.ic_default_avatar);
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are handled; a cancelled screen leaves the view as it was.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MY_INFO:
				// 个人资料返回
				getData();
				MyLog.i("hxj", "个人资料返回响应");
				break;
			case SETTING:
				// 退出登录返回,重新绘制界面
				MyLog.i("hxj", "设置界面返回响应");
				// Resets the header to the logged-out look used in onCreateView, and also restores
				// the default avatar.
				myNameText.setText(getStringById(R.string.login_register));
				accountsText.setVisibility(View.GONE);
				avatarImg.setImageResource(R.drawable.ic_default_avatar);
				myNameText.setCompoundDrawables(null, null, null, null);
				break;
			case LOGIN:
				// 登录返回,关闭当前界面
				MyLog.i("hxj", "登录界面返回响应");
				// Finishes the host activity, not just this fragment.
				mActivity.finish();
				break;
			}
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the new-message action triggers a recount, even though it is the only action
			// registered.
			if ("roster.newmessage".equals(action)) {// 更新消息数量
				new GetChatNoReadTask().execute();
			}
		}
	};
	
	// 获取聊天消息的条数
	class GetChatNoReadTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// The unread count for the current user id is read off the main thread.
			int num = NoticeManager.getInstance(mActivity).getUnReadNoticeCount(UserPrefs.getUserId());
			MyLog.i("noreadnum:" + num);
			return num;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A positive count shows the badge with the number. Zero or a negative count clears
			// and hides it.
			if (result.intValue() > 0) {
				messageUnreadText.setText(String.valueOf(result));
				messageUnreadText.setVisibility(View.VISIBLE);
			} else {
				messageUnreadText.setText("");
				messageUnreadText.setVisibility(View.GONE);
			}
		}

	}
}
