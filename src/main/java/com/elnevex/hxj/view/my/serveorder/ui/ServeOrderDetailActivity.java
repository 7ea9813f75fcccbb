/*
 * Shows one service order, fetched from the server by its id, and lets the user cancel it, pay for
 * it or rate the worker, depending on its numeric state. getData sends the request;
 * responseHandler builds detailItem and the photo list, and fillData and setShowViewByState set
 * the single action button's label, which the click listener later branches on. Cancel and comment
 * requests share submitHandler, the operation field and the isGoing flag, so only one submit runs
 * at a time and a success reloads the order. Payment and rating happen in other activities whose
 * results return through onActivityResult. Photo taps hand the list to ShowImageActivity through
 * the static SavePicture.imgList, which onDestroy clears.
 */
package com.elnevex.hxj.view.my.serveorder.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.MyGridView;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.my.fitmentorder.ui.PayActivity;
import com.elnevex.hxj.view.my.fitting.adapter.ImageGridAdapter;
import com.elnevex.hxj.view.my.fitting.model.CheckedContentItem;
import com.elnevex.hxj.view.my.fitting.ui.CheckedAcceptActivity;
import com.elnevex.hxj.view.my.serveorder.model.ServeOrderDetailItem;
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
 * 服务订单详情页
 */
public class ServeOrderDetailActivity extends BaseActivity {
	private RoundBitmapImageView repairShifuAvatarImg;  //头像
	private TextView orderNumText;                   //单号text
	private TextView orderStateText;                 //状态text
	private RelativeLayout shifuInfoRtLayout;        //师傅信息RelativeLayout
	/**
	 * One button serves three actions; its text, set in setShowViewByState, is what the click
	 * listener compares to choose cancel, pay or comment.
	 */
	private Button payBtn;                    		 //支付/取消订单/评价按钮
	
	private RelativeLayout payRtLayout;        //支付RelativeLayout
	private TextView repairAmountText;               //报修金额text
	
	private TextView orderCityText;                  //地址city
	private TextView addressText;                    //地址
	private TextView inDeadlineText;                 //是否在保期text
	private TextView repairTimeText;                 //约定维修时间
	private TextView contentText;    //报修描述textView
	private TextView shifuNameText;                  //师傅姓名text
	private TextView phoneNumberText;                //手机号码text
	private RatingBar starLevelRatBar;               //星级Bar
	private TextView starNumberText;                 //星级值
	private MyGridView orderGridView;       //Gridview
	
	/**
	 * UPDATE_DATA and COMMENT are request codes for startActivityForResult, while COMMENT and
	 * CANCEL_ORDER are also stored in operation so submitHandler knows which submit answered.
	 */
	private static final int UPDATE_DATA = 11;     //更新数据 
	private static final int COMMENT = 12;     //评价
	private static final int CANCEL_ORDER = 13;     //取消订单
	
	private String orderid;         //订单id
	/**
	 * Null until the first successful detail response; fillData does nothing while it is null.
	 */
	private ServeOrderDetailItem detailItem;
	/**
	 * Rebuilt from the "rows" array on each detail response and copied into SavePicture.imgList
	 * when a photo is tapped.
	 */
	private List<ImageItem> bmps;
	private UniversalImageLoader imageLoader;
	private int operation;  //操作类型
	/**
	 * Set by submitComment and cancelOrder and cleared only in submitHandler.onFinish, so a second
	 * submit is refused with a toast until the first request ends, whether it succeeded or failed.
	 */
	private boolean isGoing = false;    //是否请求中
	private String orderstate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serve_order_detail_activity);
		
		// The order id is the key for every request on this screen: the detail query, the cancel,
		// the evaluation and the payment.
		orderid = getIntent().getStringExtra("orderid");
		orderstate = getIntent().getStringExtra("orderstate");
		
		imageLoader = new UniversalImageLoader(this);
		initView();
		getData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initTitle(getResources().getString(R.string.order_detail));
		repairShifuAvatarImg = (RoundBitmapImageView) findViewById(R.id.repairShifuAvatarImg);
		orderNumText = (TextView) findViewById(R.id.orderNumText);
		orderStateText = (TextView) findViewById(R.id.orderStateText);
		shifuInfoRtLayout = (RelativeLayout) findViewById(R.id.shifuInfoRtLayout);
		payBtn = (Button) findViewById(R.id.payBtn);
		payRtLayout = (RelativeLayout) findViewById(R.id.payRtLayout);
		repairAmountText = (TextView) findViewById(R.id.repairAmountText);
		orderCityText = (TextView) findViewById(R.id.orderCityText);
		addressText = (TextView) findViewById(R.id.addressText);
		inDeadlineText = (TextView) findViewById(R.id.inDeadlineText);
		repairTimeText = (TextView) findViewById(R.id.repairTimeText);
		contentText = (TextView) findViewById(R.id.contentText);
		shifuNameText = (TextView) findViewById(R.id.shifuNameText);
		phoneNumberText = (TextView) findViewById(R.id.phoneNumberText);
		starLevelRatBar = (RatingBar) findViewById(R.id.starLevelRatBar);
		starNumberText = (TextView) findViewById(R.id.starNumberText);
		orderGridView = (MyGridView) findViewById(R.id.orderGridView);
		
		// The avatar listener reads detailItem.getWorkerid(); the avatar is shown only for states
		// above 3, which are reached after detailItem is set.
		repairShifuAvatarImg.setOnClickListener(listener);
		payBtn.setOnClickListener(listener);
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getServiceOrderInfo"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("orderid", orderid));
		// The response is handled asynchronously by responseHandler, which fills the views; this
		// method only builds the form parameters.
		httpPostAsync(ActionConfigs.ORDER, params, responseHandler);
	}
	
	/**
	 * 填充数据
	 */
	private void fillData() {
		if(detailItem != null) {
			orderNumText.setText(detailItem.getOrdernumber());
			// orderstate must be an integer string, since it is parsed here and again for
			// setShowViewByState.
			orderStateText.setText(getState(Integer.parseInt(detailItem.getOrderstate())));
			// City and area are joined with no separator.
			orderCityText.setText(detailItem.getCity() + detailItem.getArea());
			addressText.setText(detailItem.getAddress());
			// Only the exact string "0" shows "no"; any other value, including an empty one, shows
			// "yes".
			if("0".equals(detailItem.getIsrepair())) {
				inDeadlineText.setText(getStringById(R.string.no));
			} else {
				inDeadlineText.setText(getStringById(R.string.yes));
			}
			repairTimeText.setText(detailItem.getWorkstarttime());
			contentText.setText(detailItem.getRepaircontent());

			setShowViewByState(Integer.parseInt(detailItem.getOrderstate()));
		}

	}
	
	/**
	 * 提交评论
	 */
	private void submitComment(CheckedContentItem item) {
		// A request already in flight makes this a no-op apart from the toast; the evaluation data
		// from the rating screen is then dropped.
		if(isGoing) {
			showToast(mContext, getStringById(R.string.has_operation_going));
		} else {
			isGoing = true;
			// Recorded before sending so submitHandler can tell a comment result from a cancel
			// result.
			operation = COMMENT;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("operateType", "addNewServiceEvaluation"));
			params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
			params.add(new BasicNameValuePair("orderid", orderid));
			// The evaluation is tied to the worker held in detailItem, so it needs the detail
			// loaded first; the comment button appears only after that.
			params.add(new BasicNameValuePair("workid", detailItem.getWorkerid()));
			params.add(new BasicNameValuePair("content", item.getComment()));
			params.add(new BasicNameValuePair("skills", item.getSkillScore()));
			params.add(new BasicNameValuePair("attitude", item.getServiceScore()));
			params.add(new BasicNameValuePair("efficiency", item.getEfficiencyScore()));
			
			// Evaluations go to the COMPLAINT action, whereas cancel and the detail query use
			// ORDER.
			httpPostAsync(ActionConfigs.COMPLAINT, params, submitHandler);
		}
	}
	
	/**
	 * 取消订单 
	 */
	private void cancelOrder() {
		if(isGoing) {
			showToast(mContext, getStringById(R.string.has_operation_going));
		} else {
			isGoing = true;
			operation = CANCEL_ORDER;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("operateType", "cancelServiceOrder"));
			params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
			params.add(new BasicNameValuePair("orderid", orderid));
			
			// Same guard and handler as submitComment; the server result decides whether the
			// screen reloads and whether RESULT_OK is set for the caller.
			httpPostAsync(ActionConfigs.ORDER, params, submitHandler);
		}
	}
	
	/**
	 * 获取状态
	 */
	private String getState(int flag) {
		// Values outside 1 to 8 leave state null, so the label is set to null.
		String state = null;
		switch (flag) {
		case 1: // 接单中
			state = mContext.getResources().getString(R.string.accept_doing);
			break;
		case 2: // 已接单
			state = mContext.getResources().getString(R.string.has_accepted);
			break;
		case 3: // 派工中
			state = mContext.getResources().getString(R.string.send_order_doing);
			break;
		case 4: // 已派单
			state = mContext.getResources().getString(R.string.sended_order);
			break;
		case 5: // 已完成
			state = mContext.getResources().getString(R.string.order_finish);
			break;
		case 6: // 已支付
			state = mContext.getResources().getString(R.string.has_paid);
			break;
		case 7:  //已评价
			state = mContext.getResources().getString(R.string.has_comment);
			break;
		case 8:   //已取消
			state = mContext.getResources().getString(R.string.has_cancel);
			break;
		}
		
		return state;
	}
	
	/**
	 * 设置显示控件 
	 * 根据订单状态
	 */
	private void setShowViewByState(int state) {
	 // Cancelled orders (8) hide both the worker block and the payment block, and the button and
	 // amount are left as they were.
	 if(state == 8){  //已取消
			shifuInfoRtLayout.setVisibility(View.GONE);
			payRtLayout.setVisibility(View.GONE);
		} else {
			//师傅信息
			if(state > 3) {
				// From state 4 on, both blocks are shown and filled with the worker's name, grade,
				// phone and avatar.
				payRtLayout.setVisibility(View.VISIBLE);
				shifuInfoRtLayout.setVisibility(View.VISIBLE);
				
				shifuNameText.setText(detailItem.getRealname());
				// An empty grade leaves the rating bar and its text untouched; otherwise the
				// parsed value goes through MathFormat.formatDouble with 1 as its first argument,
				// and the same float feeds both views so they agree.
				if(!StringUtil.isEmpty(detailItem.getGrade())) {
					double rating = Double.parseDouble(detailItem.getGrade());
					float newRating = (float) MathFormat.formatDouble(1, rating);
					starLevelRatBar.setRating(newRating);
					starNumberText.setText(""+newRating);
				}
				phoneNumberText.setText(detailItem.getMobile());
				imageLoader.imgLoader(detailItem.getHeadimage(), repairShifuAvatarImg, R.drawable.ic_default_avatar, false);

			} else {
				shifuInfoRtLayout.setVisibility(View.GONE);
			}
			
			//支付类别
			if(state < 4) {
				// States 1 to 3 offer cancelling, e.g. state 2 shows the cancel label and hides
				// the worker block.
				payRtLayout.setVisibility(View.VISIBLE);
				payBtn.setText(getStringById(R.string.cancel_order));
				
			} else if(state >= 4 && state < 6) {
				// States 4 and 5 offer payment; the click handler still requires a non-empty
				// repairpay before opening PayActivity.
				payBtn.setText(getStringById(R.string.pay));
				
			} else if(state == 6) {
				// State 6 (paid) offers the evaluation; state 7 and any larger value hide the
				// button.
				payBtn.setText(getStringById(R.string.comment_value));
			
			} else {
				payBtn.setVisibility(View.GONE);
			}
			
			//报修金额
			if(TextUtils.isEmpty(detailItem.getRepairpay())) {
				// No amount string hides the amount line; a set value must parse as a double and
				// is shown between the description and unit strings after
				// MathFormat.formatMicrometer.
				repairAmountText.setVisibility(View.GONE);
			} else {
				repairAmountText.setVisibility(View.VISIBLE);
				double amount = Double.parseDouble(detailItem.getRepairpay());
				repairAmountText.setText(getStringById(R.string.repair_amount_des) + MathFormat.formatMicrometer(amount) + getStringById(R.string.amount_unit));
			}
		}
	}
	
	/**
	 * 响应回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child activities are ignored; only RESULT_OK results act here.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_DATA:
				getData();
				break;
				
			case COMMENT:  //评论反馈
				// CheckedAcceptActivity must return the ratings as a Serializable extra named
				// "checkItem", which submitComment then sends.
				CheckedContentItem checkItem = (CheckedContentItem) data.getSerializableExtra("checkItem");
				submitComment(checkItem);
				break;
			}
		}
	}
	
	/**
	 * 
	 * 事件监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.repairShifuAvatarImg:  //头像
				// Opens the worker profile for the worker of this order, passing its id and a
				// title string.
				Intent intent = new Intent(ServeOrderDetailActivity.this, RepairShifuActivity.class);
				intent.putExtra("workerid", detailItem.getWorkerid());
				intent.putExtra("title", getStringById(R.string.repair_shifu_info));
				startActivity(intent);
				break;
				
			case R.id.payBtn:   //支付/评价/取消订单
				// The action is chosen by comparing the button text with the same string resources
				// that setShowViewByState used, so those labels must stay distinct.
				if(payBtn.getText().toString().equals(getStringById(R.string.pay))) {  //支付维修费
					if(detailItem != null && !TextUtils.isEmpty(detailItem.getRepairpay())) {
						Intent payIntent = new Intent(ServeOrderDetailActivity.this, PayActivity.class);
						payIntent.putExtra("paySection", 3);
						// The Pay label appears only for states 4 and 5; until the repair amount is
						// set there is nothing to pay, and a set repairpay must parse as a double.
						payIntent.putExtra("amount", Double.parseDouble(detailItem.getRepairpay()));
						payIntent.putExtra("orderType", "1");  //服务订单
						payIntent.putExtra("payId", orderid);  //orderid
						//如果成功则直接返回更新数据
						startActivityForResult(payIntent, UPDATE_DATA);
					}
					
				} else if(payBtn.getText().toString().equals(getStringById(R.string.cancel_order))) {  //取消订单
					
					// Cancelling asks for confirmation first; only the confirm button calls
					// cancelOrder, and both buttons dismiss the dialog.
					OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, 
							getStringById(R.string.cancel_order_or_not), getStringById(R.string.confirm), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									//提交取消订单
									cancelOrder();
								}
							}, getStringById(R.string.cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					
				} else if(payBtn.getText().toString().equals(getStringById(R.string.comment_value))) {  //评论
					//可评价 
					Intent commentIntent = new Intent(ServeOrderDetailActivity.this, CheckedAcceptActivity.class);
					// Rating is done on another screen, and its result comes back under COMMENT in
					// onActivityResult.
					commentIntent.putExtra("title", getStringById(R.string.repair_shifu_comment));
					startActivityForResult(commentIntent, COMMENT);
				}
				break;
			}
		}
	};
	
	/**
	 * 异步通信监听器
	 */
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Only a 200 with a non-empty body is parsed; a JSON error is printed and leaves the
			// views as they were.
			if(statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("hxj"+new String(responseBody));
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					if(JsonUtils.isExistObj(obj, "data")) {
						// A "data" object replaces detailItem and refreshes all order fields and
						// the state-dependent views.
						detailItem = new ServeOrderDetailItem(obj.optJSONObject("data"));
						//填充数据
						fillData();
					}
					
					// Photos are read separately from "rows"; a missing or empty array leaves any
					// previous grid as it was.
					if(JsonUtils.isExistObj(obj, "rows")) {
						JSONArray array = obj.optJSONArray("rows");
						if(array != null && array.length() > 0) {
							bmps = new ArrayList<ImageItem>();
							for(int i=0; i<array.length(); i++) {
								// Each ImageItem gets only the URL from the row's "url" field,
								// with null as its first argument.
								bmps.add(new ImageItem(null, array.optJSONObject(i).optString("url")));
							}
							
							// The grid is given a new adapter on each response, and the click
							// listener captures the bmps field, so it uses the latest list.
							orderGridView.setAdapter(new ImageGridAdapter(mContext, bmps, 5, false));
							orderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if(bmps != null && bmps.size() > 0) {
										// The static list is created on first use and emptied
										// otherwise, so it holds exactly this order's photos; only
										// the tapped position travels in the intent.
										if(SavePicture.imgList == null) {
											SavePicture.imgList = new ArrayList<ImageItem>();
										} else {
											SavePicture.imgList.clear();
										}
										SavePicture.imgList.addAll(bmps);
									}
									
									Intent intent = new Intent(mContext, ShowImageActivity.class);
									intent.putExtra("index", position);
									mContext.startActivity(intent);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			// UI feedback is skipped when the activity is finishing, so no dialog or toast is
			// attached to a closing screen.
			if(!isFinishing()) {
				httpFail(mContext);
			}
		}
		
		@Override
		public void onStart() {
			if(!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(R.string.get_data));
			}
		}
		
		@Override
		public void onFinish() {
			if(!isFinishing()) {
				stopProgressDialog(mContext);
			}
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};
	
	/**
	 * 异步通信监听器
	 * 需要确定提交到服务器成功还是失败的，两种情况下的操作不一样
	 */
	private AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// A non-200 or empty body is only logged, and isGoing is still cleared in
				// onFinish.
				if(statusCode == 200 && responseBody != null && responseBody.length > 0) {
					MyLog.i("hxj"+new String(responseBody));
					JSONObject obj = new JSONObject(new String(responseBody));
					
					// code 1 means success, 0 a server-side failure with a message, and anything
					// else, including a missing code that optInt turns into 0, takes the matching
					// branch.
					int resultCode = obj.optInt("code");
					if(resultCode == 1) {
						MyLog.i("hxj", getStringById(R.string.success));
						// Every successful submit reloads the order so the new state and button
						// label are shown.
						getData();
						//评价成功只刷新界面数据
						if(operation == COMMENT) {
							
						} else if(operation == CANCEL_ORDER) {  //取消成功返回时刷新
							// After a cancel, the caller is given RESULT_OK when this screen
							// finishes; a comment only refreshes this screen.
							setResult(RESULT_OK);
						}
						
					} else if(resultCode == 0) {
						MyLog.i("hxj", getStringById(R.string.failure));
						// The server's "msg" is appended to the failure text for the user.
						showToast(mContext, getStringById(R.string.submit_failure)+":"+obj.optString("msg"));
						
					} else {  //异常
						MyLog.i("hxj", getStringById(R.string.exception));
						showToast(mContext, getStringById(R.string.exception));
					}
					if(JsonUtils.isExistObj(obj, "msg")) {
						MyLog.i("hxj", obj.optString("msg"));
					}
				} else {
					MyLog.i("hxj", "statusCode="+statusCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if(!isFinishing()) {
				httpFail(mContext);
			}
		}
		
		@Override
		public void onStart() {
			if(!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(R.string.get_data));
			}
		}
		
		@Override
		public void onFinish() {
			if(!isFinishing()) {
				stopProgressDialog(mContext);
			}
			// Cleared here rather than in onSuccess so that failures and unparsable responses also
			// release the guard.
			isGoing = false;
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared photo list when this screen goes away, so it does not keep this order's
		// images in the static field.
		if(SavePicture.imgList != null) {
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}
}
