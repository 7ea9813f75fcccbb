/*
 * Loads a renovation plan by POST to ActionConfigs.PROJECT, either the user's own plan
 * (operateType getCustomerPlan with the token) or, when the intent sets isVisitor, another plan by
 * orderid (getOtherCustomerPlan). Both requests share one handler, which rebuilds progressList
 * from data.plandate and the inherited row list from rows, passes the current day to the adapter
 * and redraws six stage labels in a horizontal strip. Tapping a label scrolls the list to the
 * first row of that stage's day. Adapter callbacks open an input screen for a result, and
 * onActivityResult posts a comment or check through submitHandler. Fields such as operation,
 * operatePosition, dayProgressId, checkId and comment carry context across that round trip.
 */
package com.elnevex.hxj.view.my.fitting.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.PullDownLoadListView;
import com.elnevex.hxj.view.my.fitting.adapter.FitmentProgressAdapter;
import com.elnevex.hxj.view.my.fitting.model.CheckedContentItem;
import com.elnevex.hxj.view.my.fitting.model.FittingItem;
import com.elnevex.hxj.view.my.fitting.model.FittingProgressItem;
import com.elnevex.hxj.view.my.fitting.other.ScrollViewListener;
import com.elnevex.hxj.view.my.ui.InputContentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:装修进程
 */
public class FittingActivity extends BaseListActivity implements FitmentProgressAdapter.OnCallBackCommentListener,ScrollViewListener {

	/**
	 * Its scroll events reach onScrollChanged, which shows or hides the leftLayout and rightLayout
	 * arrows.
	 */
	private ObservableHorizontalScrollView horizScrollView;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;

	private int screenWidth;
	/**
	 * Natural width of the label strip, measured once in initHeadView and reduced at most once in
	 * showProgress. onScrollChanged compares it with screenWidth.
	 */
	private int progressLayoutWidth;
	private LinearLayout progressBtnLayout;
	private ImageView nullRemindImg;

	/** 工程计划进度标签 **/
	private int[] progressLabelIds = { R.id.progressTitleZeroText,
			R.id.progressTitleOneText, R.id.progressTitleTwoText,
			R.id.progressTitleThreeText, R.id.progressTitleFourText,
			R.id.progressTitleFiveText };
	/** 工程计划进度内容标签 **/
	private TextView[] progressLabelText = new TextView[6];
	/**
	 * Index i pairs with progressLabelText[i]. showSection puts imgId[section] on the label at
	 * that index and imgSelectedId[section - 1] on the label just before it.
	 */
	private int[] imgId = { R.drawable.ic_progress0_g, R.drawable.ic_progress1_g,
			R.drawable.ic_progress2_g, R.drawable.ic_progress3_g,
			R.drawable.ic_progress4_g, R.drawable.ic_progress5_g };
	private int[] imgSelectedId = { R.drawable.btn_progress0_selector,
			R.drawable.btn_progress1_selector, R.drawable.btn_progress2_selector,
			R.drawable.btn_progress3_selector, R.drawable.btn_progress4_selector,
			R.drawable.btn_progress5_selector };
	private PullDownLoadListView listView;

	private int currentSection = 0;// 当前查看的工程进度
	private List<FittingProgressItem> progressList = new ArrayList<FittingProgressItem>();

	/**
	 * INPUT_COMMENT and CHECK are the request codes for startActivityForResult and are also stored
	 * in operation, which tells submitHandler which follow-up to run.
	 */
	private static final int INPUT_COMMENT = 10;
	private static final int CHECK = 11;
	
	/**
	 * Stays true until showProgress sees a first plan item not starting with "C". After that label
	 * 0 is hidden, locatedDay shifts indexes down by one and showSection keeps label 0 gone.
	 */
	private boolean hasPrepareProgress = true;
	/**
	 * Read from label 1's width in showSection, which the success handler calls before
	 * showProgress, so showProgress subtracts that width.
	 */
	private int sectionWidth = 0;
	/**
	 * checkId, dayProgressId and operatePosition are set by the adapter callbacks before a child
	 * screen opens and are read when its result returns.
	 */
	private String checkId;
	private CheckedContentItem checkItem;
	private boolean isVisitor = false;
	private String orderId;
	private String dayProgressId;
	private int operation;
	private int operatePosition;
	/**
	 * Kept so that updateComment can write the submitted text into the row after the server
	 * accepts it.
	 */
	private String comment;
	private String nowDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fitting_activity);
		// The extras are read before initView because the adapter is built with isVisitor.
		isVisitor = getIntent().getBooleanExtra("isVisitor", false);
		orderId = getIntent().getStringExtra("orderId");
		initView();
		setListViewListener();
		// screenWidth is used only by onScrollChanged.
		screenWidth = DensityUtil.getInstance().getScreenWidth(FittingActivity.this);
		if(isVisitor){
			getOtherProgressData();
		}else {
			getProgressData();
		}
	}

	private void initView() {
		/** 标题 */
		initTitle(getResources().getString(R.string.fitting_title));
		initHeadView();
		nullRemindImg = (ImageView) findViewById(R.id.nullRemindImg);
		// Later code casts the inherited adapter field to FitmentProgressAdapter, which relies on
		// this assignment.
		adapter = new FitmentProgressAdapter(mContext,isVisitor);
		((FitmentProgressAdapter) adapter).setOnCallBackListener(this);
		
		listView = (PullDownLoadListView) findViewById(R.id.listView);
		list = new ArrayList<>();
		adapter.setList(list);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
	}
	
	/**
	 * Maps each of the six label ids to index 0–5. locatedDay corrects the index when label 0 is
	 * hidden.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.progressTitleZeroText:
				locatedDay(0);
				break;
			case R.id.progressTitleOneText:
				locatedDay(1);
				break;
			case R.id.progressTitleTwoText:
				locatedDay(2);
				break;
			case R.id.progressTitleThreeText:
				locatedDay(3);
				break;
			case R.id.progressTitleFourText:
				locatedDay(4);
				break;
			case R.id.progressTitleFiveText:
				locatedDay(5);
				break;
			default:
				break;
			}
		}
	};
	private void initHeadView() {
		// Fills progressLabelText in the same order as progressLabelIds, so label i sits at index
		// i.
		for (int i = 0; i < progressLabelIds.length; i++) {
			progressLabelText[i] = (TextView) findViewById(progressLabelIds[i]);
			progressLabelText[i].setOnClickListener(listener);
		}
		// 进度始终显示第1,2天
		progressLabelText[0].setSelected(true);
		progressLabelText[1].setSelected(true);
		horizScrollView = (ObservableHorizontalScrollView) findViewById(R.id.horizScrollView);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);

		progressBtnLayout = (LinearLayout) findViewById(R.id.progressBtnLayout);
		// measure(0, 0) measures with an UNSPECIFIED spec, which gives the strip's natural width
		// before any layout pass.
		progressBtnLayout.measure(0, 0);
		progressLayoutWidth = progressBtnLayout.getMeasuredWidth();
		MyLog.i("创建时progressLayoutWidth =" + progressLayoutWidth);
		horizScrollView.setScrollViewListener(this);
	}
	
	// 下拉刷新数据
	protected void setListViewListener() {
		// 下拉
		listView.setonTopRefreshListener(new PullDownLoadListView.OnTopRefreshListener() {
			public void onRefresh() {
				MyLog.i("--装修进程下拉刷新--");
				// Resetting start makes the handler clear list before adding rows instead of
				// appending to it.
				start = 0;
				total = 0;
				if(isVisitor){
					getOtherProgressData();
				}else {
					getProgressData();
				}
			}
		});
	}
	
	/**
	 * Handles both plan requests and the reload that updateCheck starts. A non-200 status or an
	 * empty body does nothing beyond the dialog calls.
	 */
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (statusCode == 200) {
				if (responseBody != null && responseBody.length > 0) {
					MyLog.i("hxj" + new String(responseBody));
					writeLog("fitting.txt", new String(responseBody));
					JSONObject obj;
					try {
						obj = new JSONObject(new String(responseBody));
						if( JsonUtils.isExistObj(obj, "data")){
						    nowDay=obj.optJSONObject("data").optString("now");
							// plandate is read as a string and parsed as an array, and it fully
							// replaces progressList on each response.
							JSONArray jsonArray=new JSONArray(obj.optJSONObject("data").optString("plandate"));
							if(progressList.size()>0){
								progressList.clear();
							}
							for(int i=0;i<jsonArray.length();i++){
								progressList.add(new FittingProgressItem(jsonArray.optJSONObject(i)));
							}
						}
						
						
						// total and count go into inherited fields. On the first page (start 0)
						// list is cleared, and an empty rows array shows nullRemindImg.
						if (JsonUtils.isExistObj(obj, "rows")) {
							JSONArray array = obj.getJSONArray("rows");
							if (JsonUtils.isExistObj(obj, "total")) {
								total = obj.getInt("total");
							}
							count = array.length();
							if (list == null) {
								list = new ArrayList<>();
							} else if (start == 0) {
								list.clear();
							}
							if (array.length() > 0) {
								nullRemindImg.setVisibility(View.GONE);
								for (int i = 0; i < array.length(); i++) {
									FittingItem fittingItem = new FittingItem(
											array.optJSONObject(i));
									list.add(fittingItem);
								}
							} else if (start == 0) {
								nullRemindImg.setVisibility(View.VISIBLE);
							}
							
							// An empty "now" sends 50 to the adapter instead of a parsed day.
							if(!StringUtil.isEmpty(nowDay)){
								int day ;
								if(nowDay.startsWith("C")){
									day=0;
									if(list.size() > 0){
										((FittingItem)list.get(0)).setSectionDay(0);
									}
								}else {
									// The day number is the last two characters of "now", e.g.
									// "xx07" gives 7 and "xx12" gives 12. They must be digits, or
									// parseInt throws NumberFormatException, which the
									// JSONException catch does not handle. A value starting with
									// "C" gives day 0 and marks the first row, if any, as day 0.
									nowDay=nowDay.substring(nowDay.length()-2);
									day=Integer.parseInt(nowDay);
								}
								((FitmentProgressAdapter) adapter).setNowDay(day);
							}else {
								((FitmentProgressAdapter) adapter).setNowDay(50);
							}
							adapter.notifyDataSetChanged();
						}
						

						// 7 is past the last index (5), so no stage icon is swapped and no
						// selector is set. The loop selects all six labels, and because 7 > 3 the
						// strip scrolls 300 px. This runs even when rows is missing.
						showSection(7);
						// showProgress reads item 0, so it runs only when the plan is non-empty.
						if(progressList.size()>0){
							showProgress();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			// isFinishing guards UI calls after the activity has begun to close.
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(
						R.string.get_data));
			}
		}

		@Override
		public void onFinish() {

			if (!isFinishing()) {
				stopProgressDialog(mContext);
				// Ends the pull-to-refresh indicator after both success and failure.
				listView.onRefreshComplete();
			}

			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}

	};
	
	/**
	 * Also used by updateCheck, so a reload after a check always uses the token request.
	 */
	private void getProgressData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getCustomerPlan"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		httpPostAsync(ActionConfigs.PROJECT, params, responseHandler);
	}
	
	private void getOtherProgressData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getOtherCustomerPlan"));
		// The visitor request is identified only by the orderId from the intent, without a token.
		params.add(new BasicNameValuePair("orderid", orderId));
		httpPostAsync(ActionConfigs.PROJECT, params, responseHandler);
	}
	
	/**
	 * id is the day row id that onComment stored in dayProgressId.
	 */
	private void submitComment(String id,String content){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "saveCustomerDaily"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("evaluationcontent", content));
		httpPostAsync(ActionConfigs.COMPLAINT, params, submitHandler);
	}
	
	/**
	 * planid comes from the field checkId, the same value onActivityResult passes as id. item must
	 * be non-null, since its getters are called directly.
	 */
	private void submitCheck(String id,CheckedContentItem item){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "saveCustomerCheck"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("planid", checkId));
		params.add(new BasicNameValuePair("comment", item.getComment()));
		params.add(new BasicNameValuePair("skillscore", item.getSkillScore()));
		params.add(new BasicNameValuePair("servicescore", item.getServiceScore()));
		params.add(new BasicNameValuePair("efficiencyscore", item.getEfficiencyScore()));
		
		httpPostAsync(ActionConfigs.CHECK, params, submitHandler);
	}
	
	/** 提交评论或验收回调 **/
	private AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			try {
				// Code 1 means success, 0 shows the server's msg after the failure text, and any
				// other code shows the generic exception text.
				if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("hxj" + new String(responseBody));
					JSONObject obj = new JSONObject(new String(
							responseBody));
					int resultCode = obj.optInt("code");

					if (resultCode == 1) {
						MyLog.i("hxj", getStringById(R.string.success));
						showToast(mContext,
								getStringById(R.string.submit_success));
						// operation was set in onActivityResult just before the request, so it
						// names the submission this response belongs to.
						if(operation == INPUT_COMMENT){
							updateComment();
						}else if(operation == CHECK){
							updateCheck();
						}
					} else if (resultCode == 0) {
						MyLog.i("hxj", getStringById(R.string.failure));
						showToast(mContext, getStringById(R.string.submit_failure) + ":" + obj.optString("msg"));
					} else {
						MyLog.i("hxj", getStringById(R.string.exception));
						showToast(mContext,getStringById(R.string.exception));
					}

					if (JsonUtils.isExistObj(obj, "msg")) {
						MyLog.i("hxj",obj.optString("msg")); 
					}

				} else {
					MyLog.i("hxj", "statusCode=" + statusCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(
						R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}

			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}

	};
	
	/**
	 * Patches the row locally instead of refetching. operatePosition must still index list, so a
	 * refresh between opening the input screen and getting the reply could point it at another
	 * row.
	 */
	private void updateComment(){
		FittingItem item = (FittingItem) list.get(operatePosition);
		item.setEvaluationContent(comment);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * A check reloads the whole plan, so the accepted state comes from the server.
	 */
	private void updateCheck(){
		if(checkItem != null){
			getProgressData();
		}
	}

	/**
	 * 展示工程进度
	 */
	public void showProgress() {
		// Only the first plan item decides whether stage 0 ("C" prefix) exists. The list must be
		// non-empty.
		FittingProgressItem item = progressList.get(0);
		String processBuildOrder = item.getProcessBuildOrder();
		if(processBuildOrder.startsWith("C")){
			progressLabelText[0].setVisibility(View.VISIBLE);
			hasPrepareProgress = true;
		}else{
			progressLabelText[0].setVisibility(View.GONE);
			// With the "C" stage absent, label 0 is GONE. The measured strip width is reduced once by
			// one label width plus 20 dp, so the right-arrow limit in onScrollChanged matches what
			// is shown.
			if(hasPrepareProgress){
				// Example: a width of 1000 px, sectionWidth of 150 px and 20 dp at density 3 (60
				// px) give 790 px.
				progressLayoutWidth = progressLayoutWidth -sectionWidth - DensityUtil.getInstance().dipToPixels(this, 20);
			}
			hasPrepareProgress = false;
		}
		MyLog.i("progressBtnLayout.getMeasuredWidth()="+progressBtnLayout.getMeasuredWidth());
		MyLog.i("progressBtnLayout.getWidth()="+progressBtnLayout.getWidth());
		
	}
	
	/**
	 * Example: with label 0 hidden, tapping label 2 gives section 1 and reads progressList[1]. If
	 * its order ends in "03", the list scrolls to the first row whose section day is 3, at list
	 * position row index + 1. No match, or a section past the plan size, leaves the list where it
	 * is. Non-digit endings throw NumberFormatException.
	 */
	private void locatedDay(int section) {
		if(!hasPrepareProgress){
			section--;
		}
		if(section < progressList.size()){
			FittingProgressItem item = progressList.get(section);
		
			String day = item.getProcessBuildOrder();
			day = day.substring(day.length() -2);//获取施工天，只需要后两位。
			MyLog.i("day="+day+",list长度="+list.size());
			int sectionDay = Integer.parseInt(day);
			for(int i = 0;i<list.size();i++){
				FittingItem fittingItem = (FittingItem) list.get(i);
				if(sectionDay == fittingItem.getSectionDay()){
					MyLog.i("position="+sectionDay+",i="+i);
					listView.smoothScrollToPosition(i+1);
					return;
				}
			}
		}else{
			return;
		}
	}

	/**
	 * 显示第几个section
	 * 
	 * @param section
	 */
	private void showSection(int section) {
		// A section of 6 or more skips the icon swap.
		if (section < imgId.length) {
			Drawable drawable = getResources().getDrawable(imgId[section]);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			progressLabelText[section].setCompoundDrawables(null, drawable,
					null, null);
			MyLog.i("hxj", "section = " + section);
		}
		// getWidth is 0 until label 1 has been laid out.
		sectionWidth = progressLabelText[1].getWidth();
		// Example: showSection(3) selects labels 0–2, gives label 2 imgSelectedId[2] and label 3
		// imgId[3].
		for (int i = 0; i < progressLabelText.length; i++) {
			if (i < section) {
				if (i == section - 1) {
					Drawable drawableSelector = getResources().getDrawable(
							imgSelectedId[i]);
					drawableSelector.setBounds(0, 0,
							drawableSelector.getMinimumWidth(),
							drawableSelector.getMinimumHeight());
					progressLabelText[i].setCompoundDrawables(null,
							drawableSelector, null, null);
				}

				progressLabelText[i].setSelected(true);
			}
		}
		if(section>3){
			horizScrollView.smoothScrollBy(300, 0);
		}
		
		// Reapplied here because this runs on every load and could otherwise leave label 0 in the
		// wrong state.
		if(!hasPrepareProgress){
			progressLabelText[0].setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result submits nothing, and the stored ids stay until the next callback.
		if(resultCode != RESULT_OK){
			return;
		}else{
			switch (requestCode) {
			case INPUT_COMMENT:
					operation = INPUT_COMMENT;
					String content = data.getStringExtra("content");
					comment = content;
					submitComment(dayProgressId,content);
					
					break;
				case CHECK:
					operation = CHECK;
					checkItem = (CheckedContentItem) data.getSerializableExtra("checkItem");
					submitCheck(checkId,checkItem);
					break;
				default:
					break;
				}
		}
	}
	
	/** 输入评论回调 **/
	@Override
	public void onComment(String id,int position) {
		// Stored because the result arrives later in onActivityResult, which has no row context of
		// its own.
		dayProgressId = id;
		operatePosition = position;
		//展示添加评论内容界面
		Intent  intent = new Intent(mContext,InputContentActivity.class);
		intent.putExtra("title", getResources().getString(R.string.input_comment));
		startActivityForResult(intent, INPUT_COMMENT);
	}

	@Override
	public void onChecked(String planId, int position) {
		//验收
		checkId = planId;
		// This sets operatePosition, but updateCheck reloads instead of using it.
		operatePosition = position;
		Intent  intent = new Intent(mContext,CheckedAcceptActivity.class);
		startActivityForResult(intent, CHECK);
	}

	/**
	 * get the offset position of listView
	 * 
	 * @param listview
	 * @param index
	 * @return offset position
	 */
	private int getItemPositionOffset(ListView listview, int index) {
		// Sums the heights of rows 0 to index-1 by building a fresh view for each through
		// adapter.getView and measuring it unconstrained, so the cost grows linearly with index.
		int offset = 0;
		for (int i = 0; i < index; i++) {
			View item = adapter.getView(i, null, listview);
			item.measure(0, 0); // 计算子项View 的宽高
			offset += item.getMeasuredHeight(); // 统计所有子项的总高度
		}
		return offset;
	}

	@Override
	public void onScrollChanged(ObservableHorizontalScrollView scrollView,
			int x, int y, int oldx, int oldy) {
		MyLog.i("hxj", "x =" + x +",progressLayoutWidth="+progressLayoutWidth);
		// Within 40 px of the left edge the left arrow is hidden.
		if (x < 40) {
			leftLayout.setVisibility(View.GONE);
		} else {
			leftLayout.setVisibility(View.VISIBLE);
		}
		// Example: a strip width of 1500 px and a screen width of 1080 px hide the right arrow
		// once x passes 380.
		if (x > (progressLayoutWidth - screenWidth-40)) {
			rightLayout.setVisibility(View.GONE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this the static list is null, not empty.
		if(SavePicture.imgList != null && SavePicture.imgList.size() >0){
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}


}
