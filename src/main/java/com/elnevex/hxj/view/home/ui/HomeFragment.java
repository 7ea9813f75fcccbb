/*
 * Drives the home screen: a list whose header holds a rolling banner, a rolling project-progress
 * carousel, shortcut links and a phone-number booking form. Each time the view is built it first
 * shows the last cached server response, then requests fresh data; a successful response is cached
 * under one preferences key, and both paths build a HomeItem and pass it to updateShow, which
 * rebuilds both pagers, their dot rows and the header images. All clicks go through one shared
 * listener that branches on view ID, and screens opened for a result report back through
 * onActivityResult, keyed by the request-code constants. Both pagers roll between onResume and
 * onPause.
 */
package com.elnevex.hxj.view.home.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.RegexUtil;
import com.elnevex.hxj.util.SharedPrefsHelper;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseListFragment;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.home.adapter.HomeListAdapter;
import com.elnevex.hxj.view.home.model.HomeItem;
import com.elnevex.hxj.view.home.model.HomeProgressItem;
import com.elnevex.hxj.view.home.model.HomeTopItem;
import com.elnevex.hxj.view.message.ui.MessageCenterMainActivity;
import com.elnevex.hxj.view.my.fitting.ui.FittingActivity;
import com.elnevex.hxj.view.service.subscribe.SubscribeActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描述：首页 
 */
public class HomeFragment extends BaseListFragment{
	/**
	 * Preferences key for the raw JSON body of the last successful home request; readCacheShow
	 * reads it back on the next view creation.
	 */
	private static final String HOME_CACHE_DATA="home_cache_data";
	
	/**
	 * Header carousels: viewPager shows the top banner images, progressViewPager shows one image
	 * per project in the progress list.
	 */
	private RollViewPager viewPager;
	private RollViewPager progressViewPager;
	/**
	 * Reused on every update: cleared and refilled from the current HomeItem, then handed to the
	 * matching pager.
	 */
	private ArrayList<String> urlList=new ArrayList<String>();
	private ArrayList<String> progressUrlList=new ArrayList<String>();
	
	private SharedPrefsHelper sharedprefsHelper;
	
	private LinearLayout dotLayout;
	private LinearLayout progressDotLayout;
	/**
	 * Rebuilt by initDot and initProgressDot with exactly one dot per image, so a dot list's size
	 * always matches the URL list given to its pager.
	 */
	private ArrayList<View> dotList;
	private ArrayList<View> progressDotList;
	private ImageView messageImg;
	private ImageView phoneImg;
	private ImageView experienceImg;
	private ImageView comboImg;
	private TextView subscribeText;
	private TextView productPresText;
	private TextView processPresText;
	private TextView softAdornText;
	private TextView progressNameText;
	private TextView progressInfoText;
	private Button oneStepSubscribeBtn;
	private EditText phoneNumEdit;
	
	private UniversalImageLoader imgLoader;
	
	/**
	 * Null until the cache or the network has produced data; click handlers check it so taps
	 * before the first load do nothing.
	 */
	private HomeItem homeItem;
	/**
	 * Replaced by updateShow with the HomeItem's list; the progress pager callbacks take positions
	 * modulo its size.
	 */
	private List<HomeProgressItem> progressList=new ArrayList<HomeProgressItem>();
	
	private TextView selectedCityText;
	private View popView;
	private PopupWindow popupWindow;
	
	/**
	 * Choices offered by the city popup; the first entry is the default label and default city.
	 */
	private String[] citys={"佛山市","广州市"};
	/**
	 * City sent with a one-step booking; changed only by picking an entry in the popup.
	 */
	private String city=citys[0];
	
	/*跳转*/
	private static final int SELECTED_CITY=10;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int ONE_STEP_SUB=11;
	private static final int LOGIN=12;
	private static final int UPDATE_WEB_BACK=13;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored once here because the HTTP callbacks, dialogs and intents later all use it as
		// their context.
		mActivity=getActivity();
		imgLoader=new UniversalImageLoader(mActivity);
		sharedprefsHelper=new SharedPrefsHelper();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Pans the window instead of resizing it when the keyboard opens, so typing in the
		// header's phone field does not relayout the list.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		View homeView=inflater.inflate(R.layout.home_fragment, container, false);
			
		// Order matters: initHeadView adds its header to listView, so it runs after initListView,
		// and the cache and network steps need the header views to exist before updateShow fills
		// them.
		initView(homeView);
		initListView(homeView);
		initHeadView();
		// Cached data is shown at once; getData's response then overwrites it when it arrives.
		readCacheShow();
		getData();
		
		return homeView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rolling is tied to visibility: started here, stopped in onPause.
		viewPager.startRoll();
		progressViewPager.startRoll();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		viewPager.stopRoll();
		progressViewPager.stopRoll();
	}
	
	private void initView(View view) {
		messageImg=(ImageView)view.findViewById(R.id.messageImg);
		phoneImg=(ImageView)view.findViewById(R.id.phoneImg);
		
		messageImg.setOnClickListener(listener);
		phoneImg.setOnClickListener(listener);
		
		selectedCityText=(TextView)view.findViewById(R.id.selectedCityText);
		selectedCityText.setText(citys[0]);
		selectedCityText.setOnClickListener(listener);
		
		adapter=new HomeListAdapter(mActivity);
	}
	
	private void initHeadView() {
		View headView=LayoutInflater.from(mActivity).inflate(R.layout.home_head_roll_view, null);
		subscribeText=(TextView)headView.findViewById(R.id.subscribeText);
		productPresText=(TextView)headView.findViewById(R.id.productPresText);
		processPresText=(TextView)headView.findViewById(R.id.processPresText);
		softAdornText=(TextView)headView.findViewById(R.id.softAdornText);
		
		oneStepSubscribeBtn=(Button)headView.findViewById(R.id.oneStepSubscribeBtn);
		phoneNumEdit=(EditText)headView.findViewById(R.id.phoneNumEdit);
		experienceImg=(ImageView)headView.findViewById(R.id.experienceImg);
		comboImg=(ImageView)headView.findViewById(R.id.comboImg);
		
		subscribeText.setOnClickListener(listener);
		productPresText.setOnClickListener(listener);
		processPresText.setOnClickListener(listener);
		softAdornText.setOnClickListener(listener);
		oneStepSubscribeBtn.setOnClickListener(listener);
		experienceImg.setOnClickListener(listener);
		comboImg.setOnClickListener(listener);
		
		viewPager=(RollViewPager)headView.findViewById(R.id.viewPager);
		dotLayout=(LinearLayout)headView.findViewById(R.id.dotLayout);
		
		progressViewPager=(RollViewPager)headView.findViewById(R.id.progressViewPager);
		progressDotLayout=(LinearLayout)headView.findViewById(R.id.progressDotLayout);
		progressNameText=(TextView)headView.findViewById(R.id.progressNameText);
		progressInfoText=(TextView)headView.findViewById(R.id.progressInfoText);
		
		viewPager.setOnPagerClickCallback(onPagerClickCallback);
		progressViewPager.setOnPagerClickCallback(onPagerprogressClickCallback);
		
		listView.addHeaderView(headView);
	}
	
	private void readCacheShow() {
		try {
			// An empty value means no earlier successful request; otherwise the body is parsed
			// exactly as a fresh response would be, and a parse error only prints a stack trace
			// and leaves the screen empty.
			String jsonData=sharedprefsHelper.getStringValue(HOME_CACHE_DATA);
			if (StringUtil.isEmpty(jsonData)) {
				MyLog.i("---没有缓存---");
			}else {
				MyLog.i("---读取缓存---");
				JSONObject obj=new JSONObject(jsonData);
				if (JsonUtils.isExistObj(obj, "data")) {
					homeItem=new HomeItem(obj.optJSONObject("data"));
					updateShow();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getData() {
		// The only parameter is the operation name; the result arrives asynchronously in
		// responseHandler.
		List<NameValuePair> params=new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("operateType", "getIndexAd"));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, responseHandler);
	}
	
	/**描述：更新界面*/
	private void updateShow() {
		if (homeItem!=null) {
			// Copied before the pagers are rebuilt because the progress page callbacks index into
			// this field.
			progressList=homeItem.getProgressList();
			
			// Each call clears and refills both pagers, so running it for the cache and then for
			// the network response leaves only the newer data.
			initViewPager();
			initProgressViewPager();
			
			// Only the first entry of the experience and product lists is used; empty or null
			// lists keep whatever image is already shown.
			if (homeItem.getExperienList()!=null&&homeItem.getExperienList().size()>0) {
				imgLoader.imgLoader(homeItem.getExperienList().get(0).getExperPhoto(), experienceImg, R.drawable.bg_defaut_logo_image, false);
			}
			if (homeItem.getProductList()!=null&&homeItem.getProductList().size()>0) {
				imgLoader.imgLoader(homeItem.getProductList().get(0).getPropPhoto(), comboImg, R.drawable.bg_defaut_logo_image, false);
			}
			
			//更新进度模块数据
			if (progressList!=null&&progressList.size()>0) {
				// Labels show the first project; later pages update them through
				// onPagerprogressChangeCallback.
				HomeProgressItem item=progressList.get(0);
				progressNameText.setText(item.getCustomer());
				// Built as project name, three spaces, house type, one space, area and the unit
				// string; a project "A", type "B", area 90 gives "A   B 90" followed by the unit.
				String descStr=item.getProjectName()+"   "+item.getHouseType()+" "+item.getArea()+getStringById(R.string.area_unit);
				progressInfoText.setText(descStr);
			}
		}
	}
	
	private void initViewPager() {
		List<HomeTopItem> homeTops=homeItem.getTopImgs();
		// Clearing first keeps earlier URLs from being appended a second time when data is
		// reloaded.
		if (urlList.size()>0) urlList.clear();
		for (int i = 0; i < homeTops.size(); i++) {
			urlList.add(homeTops.get(i).getTopPhoto());
		}
		viewPager.setUriList(urlList);
		// The dots are created before setDots so the pager receives the freshly built list, not
		// the one from the previous update.
		initDot(urlList.size());
		viewPager.setDots(dotList);
		// Rolling is restarted here as well as in onResume, since new data can arrive while the
		// fragment is already resumed.
		viewPager.startRoll();
		viewPager.notifyDataSetChanged();
	}
	
	private void initProgressViewPager() {
		List<HomeProgressItem> homeProgresses=homeItem.getProgressList();
		if (progressUrlList.size()>0) progressUrlList.clear();
		for (int i = 0; i < homeProgresses.size(); i++) {
			progressUrlList.add(homeProgresses.get(i).getProjectImgurl());
		}
		progressViewPager.setUriList(progressUrlList);
		initProgressDot(progressUrlList.size());
		progressViewPager.setDots(progressDotList);
		progressViewPager.startRoll();
		progressViewPager.notifyDataSetChanged();
		
		// Set after the pager is filled so each page change refreshes the customer and project
		// labels below it.
		progressViewPager.setOnPagerChangeCallback(onPagerprogressChangeCallback);
	}
	
	/**
	 * Discards the old dots and views and makes size new ones; size zero leaves an empty row and
	 * an empty dot list.
	 */
	private void initDot(int size){
		dotList=new ArrayList<View>();
		dotLayout.removeAllViews();
		
		for (int i = 0; i < size; i++) {
			// Each dot is 8 dp square, but setMargins takes raw pixels, so the 8-pixel side gaps
			// do not scale with density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.getInstance().dipToPixels(mActivity, 8),  
					DensityUtil.getInstance().dipToPixels(mActivity, 8));
			params.setMargins(8, 0, 8, 0);
			View dot = new View(mActivity);
			dot.setBackgroundResource(R.drawable.viewpager_dot_selector);
			// The first dot starts selected to match the pager's initial page; the selector
			// drawable gives selected and unselected dots different looks.
			if (i==0) {
				dot.setSelected(true);
			}else {
				dot.setSelected(false);
			}
			dot.setLayoutParams(params);
			dotLayout.addView(dot);
			dotList.add(dot);
		}
	}
	
	/**
	 * Same construction as initDot, but for the progress carousel's own row and list.
	 */
	private void initProgressDot(int size) {
		progressDotList=new ArrayList<View>();
		progressDotLayout.removeAllViews();
		
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.getInstance().dipToPixels(mActivity, 8),  
					DensityUtil.getInstance().dipToPixels(mActivity, 8));
			params.setMargins(8, 0, 8, 0);
			View dot = new View(mActivity);
			dot.setBackgroundResource(R.drawable.viewpager_dot_selector);
			if (i==0) {
				dot.setSelected(true);
			}else {
				dot.setSelected(false);
			}
			dot.setLayoutParams(params);
			progressDotLayout.addView(dot);
			progressDotList.add(dot);
		}
	}
	
	private void setListViewListener() {
		listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {
			@Override
			public void onRefresh() {
				start=0;
			}
		});
		listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {
			@Override
			public void onRefresh() {
				start=start+total;
				total=0;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
		    public void onItemClick(AdapterView<?> parent, View view,  
		            int position, long id) {  
		        if (position>1) {  
		        	Intent intent=new Intent(mActivity,FittingActivity.class);
					intent.putExtra("isVisitor", true);
					mActivity.startActivity(intent);
		        } 
		    }  
		});  
	}
	
	
	/**
	 * Shared by every getData call; its onStart and onFinish show and hide the progress dialog
	 * around the request.
	 */
	private AsyncHttpResponseHandler responseHandler=new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			// Only a 200 status with a non-empty body is processed; any other outcome just logs
			// the status code.
			if (statusCode==200&&responseBody!=null&&responseBody.length>0) {
				MyLog.i("xpchxj"+new String(responseBody));
				
				try {
					String jsonData=new String(responseBody);
					// The body is cached before it is parsed, so the next readCacheShow gets
					// exactly this text even when parsing here fails.
					sharedprefsHelper.putStringValue(HOME_CACHE_DATA, jsonData);
					JSONObject obj=new JSONObject(jsonData);
					if (JsonUtils.isExistObj(obj, "data")) {
						homeItem=new HomeItem(obj.optJSONObject("data"));
						updateShow();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				MyLog.i("statusCode="+statusCode);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			MyLog.i("hxj",getStringById(R.string.get_data_failure));
			// Skipped while the activity is finishing, so no failure UI is shown on a closing
			// screen.
			if (!mActivity.isFinishing())	httpFail();
		}
		
		@Override
		public void onStart() {
			// The same finishing check guards the dialog start and stop, keeping both away from a
			// closing activity.
			if (!mActivity.isFinishing()) startProgressDialog(getResources().getString(R.string.get_data));
		}
		
		@Override
		public void onFinish() {
			if (!mActivity.isFinishing()) stopProgressDialog();
			MyLog.i("hxj",getStringById(R.string.get_data_finish));
		}
	};
	
	private RollViewPager.OnPagerClickCallback onPagerClickCallback=new RollViewPager.OnPagerClickCallback() {
		@Override
		public void onPagerClick(int position) {
			if (homeItem!=null&&homeItem.getTopImgs().size()>0) {
				// The top banner always uses the product introduction label as the page title,
				// whichever banner was tapped. A page made for a longer (cached) list can still be
				// shown, so its position is wrapped to the current list.
				int i=position%homeItem.getTopImgs().size();
				enterWebView(homeItem.getTopImgs().get(i).getTopUrl(), productPresText.getText().toString());
			}
		}
	};
	
	private RollViewPager.OnPagerClickCallback onPagerprogressClickCallback=new RollViewPager.OnPagerClickCallback() {
		@Override
		public void onPagerClick(int position) {
			if (homeItem!=null) {
				// Positions are wrapped to the list size; with three projects, page 7 maps to
				// index 1.
				int i=position%progressList.size();
				Intent intent=new Intent(getActivity(),FittingActivity.class);
				// The order ID lets FittingActivity open that project, and isVisitor is passed as
				// true.
				intent.putExtra("orderId", homeItem.getProgressList().get(i).getOrderId());
				intent.putExtra("isVisitor", true);
				startActivity(intent);
			}
		}
	};
	
	private RollViewPager.OnPagerChangeCallback onPagerprogressChangeCallback=new RollViewPager.OnPagerChangeCallback() {
		@Override
		public void onPagerChange(int position) {
			// Wrapped the same way as a click, so index i is always within the list and names the
			// project shown.
			int i=position%progressList.size();
			if (i<progressList.size()) {
				HomeProgressItem item=progressList.get(i);
				progressNameText.setText(item.getCustomer());
				String descStr=item.getProjectName()+"   "+item.getHouseType()+" "+item.getArea()+getStringById(R.string.area_unit);
				progressInfoText.setText(descStr);
			}
		}
	};
	
	/**
	 * One instance serves the title bar, header links, images and booking button; it chooses the
	 * action by view ID.
	 */
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/*选择城市*/
			case R.id.selectedCityText:
				// The popup drops down under the city label it is anchored to.
				initPopWindow(selectedCityText);
				break;
			/*消息中心*/
			case R.id.messageImg:
				Intent msgIntent=new Intent();
				msgIntent.setClass(mActivity, MessageCenterMainActivity.class);
				startActivity(msgIntent);
				break;
			/*联系客服*/
			case R.id.phoneImg:
				// Read from resources on each tap and shown in the dialog text after the
				// description.
				final String phone=getStringById(R.string.hot_phone_number);
				
				OpenDialog.getInstance().showTwoBtnListenerDialog(mActivity, getStringById(R.string.call_service), getStringById(R.string.phone_desc)+phone, getStringById(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Hyphens are removed before the tel: URI is built, so "400-123-4567"
						// becomes "4001234567".
						String phoneNum=phone.replaceAll("-", "");
						// ACTION_CALL dials at once rather than opening the dialer, which needs
						// the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNum));
						startActivity(intent);
					}
				}, getStringById(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				
			break;
			/*我要预约*/
			case R.id.subscribeText:
				// Booking needs a logged-in user; otherwise the login screen is opened with this
				// fragment as the caller.
				if (MyApplication.getInstance().isHasLogin()) {
					Intent subscribeIntent=new Intent(getActivity(),SubscribeActivity.class);
					startActivity(subscribeIntent);
				}else {
					enterLogin(HomeFragment.this);
				}
				break;
			/*产品介绍*/
			case R.id.productPresText:
				if (homeItem!=null) {
					enterWebView(homeItem.getHomeproductUrl(), productPresText.getText().toString());
				}
				break;
			/*软装搭配*/
			case R.id.softAdornText:
				if (homeItem!=null) {
					enterWebView(homeItem.getSoftloadUrl(), softAdornText.getText().toString());
				}
				break;
			/*工艺说明*/
			case R.id.processPresText:
				if (homeItem!=null) {
					enterWebView(homeItem.getCraftintorduceUrl(), processPresText.getText().toString());
				}
				break;
			/*一步预约*/
			case R.id.oneStepSubscribeBtn:
				// Surrounding spaces are trimmed before RegexUtil checks the number; a failed
				// check only shows a toast.
				String phoneNum=phoneNumEdit.getText().toString().trim();
				if (RegexUtil.isMobileNumber(phoneNum)) {
					Intent codeVerifyIntent=new Intent(getActivity(),CodeVerifyActivity.class);
					codeVerifyIntent.putExtra("phoneNum", phoneNum);
					codeVerifyIntent.putExtra("city", city);
					codeVerifyIntent.putExtra("title", getStringById(R.string.one_step_subscribe));
					// Sends the number, the city chosen in the popup and the title; a RESULT_OK
					// return under ONE_STEP_SUB shows the reminder dialog.
					startActivityForResult(codeVerifyIntent, ONE_STEP_SUB);
				}else {
					showToast(mActivity, getResources().getString(R.string.input_correct_phone_number));
				}
				break;
			/*看样板间*/
			case R.id.experienceImg:
				if (homeItem!=null&&homeItem.getExperienList()!=null&&homeItem.getExperienList().size()>0) {
					// Only the first experience entry is opened, under a fixed title rather than
					// one from the data.
					enterWebView(homeItem.getExperienList().get(0).getExperUrl(), getStringById(R.string.experience_house));
				}
				break;
			/*装修整体套餐*/
			case R.id.comboImg:
				if (homeItem!=null&&homeItem.getProductList()!=null&&homeItem.getProductList().size()>0) {
					// Only the first product entry is opened, titled with the product presentation
					// string.
					enterWebView(homeItem.getProductList().get(0).getProUrl(), getStringById(R.string.product_presentation));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens a URL in MyWebViewActivity, passing the title shown there.
	 */
	private void enterWebView(String url,String title) {
		Intent intent=new Intent(mActivity,MyWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// Started for a result under UPDATE_WEB_BACK, but onActivityResult has no case for that
		// code, so the return goes to the default branch and changes nothing.
		startActivityForResult(intent, UPDATE_WEB_BACK);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, including a cancelled screen, are ignored for every
		// request code.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			/*选择城市*/
			case SELECTED_CITY:
				String cityName = data.getStringExtra("cityName");
				// Only the label changes here; the city sent by a one-step booking still comes
				// from the city field.
				selectedCityText.setText(cityName);
				break;
			/*一步预约返回*/
			case ONE_STEP_SUB:
				// The single-button dialog only confirms that the booking went through; dismissing
				// it changes no state.
				OpenDialog.getInstance().showOneBtnListenerDialog(mActivity, getStringById(R.string.remind_one_step_subscribe), getStringById(R.string.confirm),  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				break;
			case LOGIN:
				MyLog.i("hxj","登录界面返回响应");
				// A successful return under LOGIN finishes the hosting activity, not just this
				// fragment.
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	}
	
	
	private void initPopWindow(View v) {
		// A new layout and popup are made on every tap, so none of the previous popup's state
		// carries over.
		popView=LayoutInflater.from(mActivity).inflate(R.layout.home_popup_layout, null);
		
		popupWindow=new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup can dismiss it;
		// transparent keeps the layout's own look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	
		ListView popListView=(ListView)popView.findViewById(R.id.popListView);
		ArrayAdapter<String> typeAdapter=new ArrayAdapter<String>(mActivity, R.layout.pop_selected_list_item,R.id.popItemText,citys);
		popListView.setAdapter(typeAdapter);
		
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Updates the city field and its label together, so the next one-step booking
				// sends the picked city.
				city=citys[position];
				selectedCityText.setText(city);
				popupWindow.dismiss();
			}
		});
		
		// Focusable plus outside-touchable lets the back key or a tap outside close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(v);
	}
	
	@Override
	public void onDestroy() {
		// Stops the banner's rolling before the fragment is torn down; the null check covers a
		// fragment whose view was never created.
		if (viewPager!=null) {
			viewPager.stopRoll();
		}
		super.onDestroy();
	}
	
}
