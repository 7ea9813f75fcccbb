/*
 * Shows an order's progress as a horizontal row of seven step labels, and puts the panel for the
 * chosen step into a container. On create it reads the screen width, measures the label row, wires
 * the views, shows panel 1 and posts an async request for the order. The response handler builds
 * the order item and maps its state code to a section. It then restyles and enables the labels and
 * hands the item and section to the view controller. Controller callbacks open payment, material
 * and detail screens, and their results either update the controller or fetch the order again.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.my.fitmentorder.model.FitmentOrderItem;
import com.elnevex.hxj.view.my.fitmentorder.other.OnCallBackListener;
import com.elnevex.hxj.view.my.fitmentorder.other.ViewControler;
import com.elnevex.hxj.view.my.fitting.other.ScrollViewListener;
import com.elnevex.hxj.view.my.fitting.ui.FittingActivity;
import com.elnevex.hxj.view.my.fitting.ui.ObservableHorizontalScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FitmentOrderActivity extends BaseActivity implements ScrollViewListener {
	
	/**
	 * Request code for the material screen; an OK result marks material as chosen and updates the
	 * controller state.
	 */
	private static final int UPDATE_CONTENT = 10;
	
	/**
	 * Request code for the payment screens; an OK result fetches the order again.
	 */
	private static final int UPDATE_DATA = 11;
	
	/**
	 * Label ids in step order; an index here is the same index in imgId, imgSelectedId, orderTexts
	 * and enables, and the section passed to changeView.
	 */
	private int[] orderBtnIds = {R.id.createOrderText, R.id.payPurposeText, R.id.measureHouseDateText,
								 R.id.makeSureProjectText, R.id.fundPayText, R.id.fitmentSectionText, R.id.fitmentFinishText};
	
	/**
	 * Plain drawables for the current step; indexes 0 and 1 use the same image.
	 */
	private int[] imgId = {R.drawable.ic_pay_purpose_g, R.drawable.ic_pay_purpose_g, R.drawable.ic_measure_house_date_g,
			               R.drawable.ic_make_sure_project_g, R.drawable.ic_pay_first_g, R.drawable.ic_fitment_section_g, R.drawable.ic_fitment_finish_g};
	
	/**
	 * Selector drawables used for the step just before the current one, and for the payment and
	 * finish steps when they are done.
	 */
	private int[] imgSelectedId = {R.drawable.fitment_create_order_selector, R.drawable.fitment_pay_purpose_selector,
			                       R.drawable.fitment_measure_house_date_selector, R.drawable.fitment_make_sure_project_selector,
			                       R.drawable.fitment_pay_first_selector, R.drawable.fitment_section_selector, R.drawable.fitment_finish_selector};	
	
	private TextView[] orderTexts = new TextView[7];
	
	/**
	 * Set only by showSection and never cleared, so a later fetch can only add clickable steps; a
	 * label click switches panels only when its flag is true or isTest is set.
	 */
	private boolean[] enables = new boolean[7]; 
	
	private FitmentOrderItem orderItem;
	
	/**
	 * Section from parseState (1 to 7), capped at 6 after showSection so it can index the
	 * seven-entry arrays.
	 */
	private int currentState;
	
	private int screenWidth;
	
	/**
	 * Full width of the label row, measured once in initView and compared with screenWidth in
	 * onScrollChanged.
	 */
	private int progressLayoutWidth;
	
	private LinearLayout container;
			
	private ObservableHorizontalScrollView horizScrollView;
	
	private LinearLayout leftLayout;
	
	private LinearLayout rightLayout;	
	
	private LinearLayout progressBtnLayout;
	
	private ViewControler controler;
	
	/**
	 * When true, every label switches panels whether enabled or not.
	 */
	private boolean isTest = false;
	
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {			
			// Only a 200 response with a non-empty body is parsed; other responses change nothing.
			if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					int resultCode = obj.optInt("code");
					// Code 1 with a data object loads the order; code 1 without data shows the
					// server's msg and closes the screen on confirm; any other code does nothing.
					if (resultCode != 0) {
						if (resultCode == 1) {
							if (JsonUtils.isExistObj(obj, "data")) {
								orderItem = new FitmentOrderItem(obj.optJSONObject("data"));
								currentState = parseState(orderItem);
								// showSection gets the uncapped value so that 7 can mark the
								// finish label; the cap follows. Example: state code 25 gives
								// section 7, showSection(7) selects label 6, and the controller
								// then gets 6.
								showSection(currentState);
								if (currentState > 6) {
									currentState = 6;
								}
								controler.updateDisplay(orderItem, currentState);
								changeView(currentState);
							} else {
								String msg = obj.optString("msg");
								OpenDialog.getInstance().showOneBtnListenerDialog(mContext, msg, getStringById(R.string.confirm), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										FitmentOrderActivity.this.finish();
									}
								});
							}
							MyLog.i(obj.optString("msg"));
						} 						
					}
				} catch (JSONException e) {					
					// A malformed body is only printed, so the screen keeps its current panel.
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			// Skips the failure handling once the activity is finishing.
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
			}			
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fitment_order_activity);
		// Used with progressLayoutWidth to find where scrolling ends.
		screenWidth = DensityUtil.getInstance().getScreenWidth(this);
		initView();
		getOrderData();
	}
	
	private void initView() {
		initTitle(getResources().getString(R.string.fitment_order));
		for (int i = 0; i < orderBtnIds.length; i++) {
			orderTexts[i] = (TextView) findViewById(orderBtnIds[i]);
			orderTexts[i].setOnClickListener(listener);
		}
		container = (LinearLayout) findViewById(R.id.container);
		horizScrollView = (ObservableHorizontalScrollView) findViewById(R.id.horizScrollView);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		progressBtnLayout = (LinearLayout) findViewById(R.id.progressBtnLayout);
		// Measuring with UNSPECIFIED gives the row's full content width before layout has run,
		// which onScrollChanged needs.
		progressBtnLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		progressLayoutWidth = progressBtnLayout.getMeasuredWidth();
		horizScrollView.setScrollViewListener(this);
		controler = new ViewControler(this);
		controler.setOnCallbackListener(callBackListener);
		// Panel 1 is shown before data arrives; labels stay disabled until showSection runs.
		changeView(1);
	}

	
	/**
	 * Posts the operation name and the stored token; the reply goes to responseHandler. It runs on
	 * create and again after each successful payment result.
	 */
	private void getOrderData() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("operateType", "getCustomerOrderInfo"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		httpPostAsync(ActionConfigs.ORDER, params, responseHandler);
	}
	
	
	/**
	 * Marks the label at section as current (plain image, green text) and every label below it as
	 * done and selected; only the label directly before it gets its selector image. Example:
	 * section 3 enables labels 0 to 3, selects 0 to 2, gives label 2 its selector and label 3 the
	 * plain image. Values above 6 mean finished: section becomes 6 and label 6 gets its selector
	 * at the end.
	 */
	private void showSection(int section) {
		boolean isFinishState = false;
		if (section > 6) {
			isFinishState = true;
			section = 6;
		}

		if (section < imgId.length) {
			Drawable drawable = getResources().getDrawable(imgId[section]);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			orderTexts[section].setCompoundDrawables(null, drawable, null, null);
			orderTexts[section].setTextColor(getResources().getColor(R.color.green_fitting_line));
			enables[section] = true;
			MyLog.i("hxj", "section = " + section);
		}
		
		for (int i = 0; i < orderTexts.length; i++) {
			if (i < section) {
				enables[i] = true;
				if (i == section - 1) {
					Drawable drawableSelector = getResources().getDrawable(imgSelectedId[i]);
					drawableSelector.setBounds(0, 0, drawableSelector.getMinimumWidth(), drawableSelector.getMinimumHeight());
					orderTexts[i].setCompoundDrawables(null, drawableSelector, null, null);
					orderTexts[i].setTextColor(getResources().getColorStateList(R.drawable.fitment_btn_text_color_selector));
				}
				orderTexts[i].setSelected(true);
			}
		}
		
		// Past section 3, the row scrolls 300 px right and the payment label (index 4) is restyled
		// from the pay items. It gets its selector if the last pay item (the third of three or
		// more, or the second of exactly two) has state "3"; otherwise it gets the plain image and
		// green text.
		if (section > 3) {
			horizScrollView.smoothScrollBy(300, 0);
			// orderItem is set by the response handler before this method is called.
			if (orderItem.getPayItems().size() > 0) {
				Drawable drawable;
				if (orderItem.getPayItems().size() > 2 && "3".equals(orderItem.getPayItems().get(2).getState())) {
					drawable = getResources().getDrawable(imgSelectedId[4]);	
				} else if (orderItem.getPayItems().size() == 2 && "3".equals(orderItem.getPayItems().get(1).getState())) {
					drawable = getResources().getDrawable(imgSelectedId[4]);					 
				} else {
					drawable = getResources().getDrawable(imgId[4]);
					orderTexts[4].setTextColor(getResources().getColor(R.color.green_fitting_line));
				}
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				orderTexts[4].setCompoundDrawables(null, drawable, null, null);
				orderTexts[4].setSelected(true);
			}
		}
		
		// Runs after the loop, so it overrides the plain finish image set above.
		if (isFinishState) {
			Drawable drawableSelector = getResources().getDrawable(imgSelectedId[6]);
			drawableSelector.setBounds(0, 0, drawableSelector.getMinimumWidth(), drawableSelector.getMinimumHeight());
			orderTexts[6].setCompoundDrawables(null, drawableSelector, null, null);
			orderTexts[6].setTextColor(getResources().getColorStateList(R.drawable.fitment_btn_text_color_selector));
			orderTexts[6].setSelected(true);
		}
	}
	

	// Maps the server's order state code to a progress section (1-7).
	private int parseState(FitmentOrderItem orderItem) {
		// Starts at 1, so a null item, an empty code or a code below 10 gives section 1. Examples:
		// 12 gives 2, 141 gives 3, 18 gives 5, 30 gives 7. A non-numeric code makes
		// Integer.parseInt throw NumberFormatException.
		int state = 1;
		if (orderItem != null && !StringUtil.isEmpty(orderItem.getOrderstate())) {
			int orderState = Integer.parseInt(orderItem.getOrderstate());			
			if (orderState == 10) {
				state = 1;
			} else if (orderState > 10 && orderState < 13) {
				state = 2;
			} else if (orderState >= 13 && orderState <= 15 || orderState == 141) {
				state = 3;
			} else if (orderState == 16) {
				state = 4;
			} else if (orderState > 16 && orderState < 21) {
				state = 5;
			} else if (orderState == 21) {
				state = 6;
			} else if (orderState > 21) {
				state = 7;
			}
		}
		return state;
	}
	
	/**
	 * Replaces the container's content with the controller's view for a section from 0 to 6.
	 */
	private void changeView(int section) {
		container.removeAllViews();
		container.addView(controler.getView(section));	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Cancelled results are ignored, so nothing is refreshed.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_CONTENT:
				controler.setHasSelectedMaterial(true);
				controler.updateState();
				break;
			case UPDATE_DATA:
				getOrderData();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Called by the controller. Each payment callback sends paySection 0, 1 or 2, which matches
	 * the pay item index whose id goes in payId. Each sends orderType "2" and waits on UPDATE_DATA
	 * so the order is fetched again after paying.
	 */
	private OnCallBackListener callBackListener = new OnCallBackListener() {
		
		@Override
		public void onPayPurpose() {			
			if(orderItem != null && orderItem.getPayItems().size() != 0){				
				Intent intent = new Intent(FitmentOrderActivity.this, PayActivity.class);
				intent.putExtra("paySection", 0);
				// The deposit amount comes from the first pay item's received amount, parsed as a
				// double.
				intent.putExtra("amount", Double.parseDouble(orderItem.getPayItems().get(0).getReciveamount()));
				if (orderItem.getPayItems().size() > 0) {
					intent.putExtra("payId", orderItem.getPayItems().get(0).getId());
				}
				intent.putExtra("orderId", orderItem.getOrderid());
				intent.putExtra("orderType", "2");
				startActivityForResult(intent, UPDATE_DATA);				
			}
		}
		
		@Override
		public void onPayFirst(String amount) {
			if(orderItem != null && orderItem.getPayItems().size() != 0){
				Intent intent = new Intent(FitmentOrderActivity.this, PayActivity.class);
				intent.putExtra("paySection", 1);
				// The amount extra is left out when the controller passes an empty string.
				if (!StringUtil.isEmpty(amount)) {
					intent.putExtra("amount", Double.parseDouble(amount));
				}
				// payId is added only when a second pay item exists.
				if (orderItem.getPayItems().size() > 1) {
					intent.putExtra("payId", orderItem.getPayItems().get(1).getId());
				}
				intent.putExtra("orderId", orderItem.getOrderid());
				intent.putExtra("orderType", "2");
				startActivityForResult(intent, UPDATE_DATA);
			}
		}
		
		@Override
		public void onPayLast(String amount) {
			if(orderItem != null && orderItem.getPayItems().size() != 0){
				Intent intent = new Intent(FitmentOrderActivity.this, PayActivity.class);	
				intent.putExtra("paySection", 2);
				if (!StringUtil.isEmpty(amount)) {
					intent.putExtra("amount", Double.parseDouble(amount));
				}
				// payId is added only when a third pay item exists.
				if (orderItem.getPayItems().size() > 2) {
					intent.putExtra("payId", orderItem.getPayItems().get(2).getId());
				}
				intent.putExtra("orderId", orderItem.getOrderid());
				intent.putExtra("orderType", "2");			
				startActivityForResult(intent, UPDATE_DATA);
			}
		}
		@Override
		public void onSelectedMaterial() {
			if(orderItem != null){
				// Waits on UPDATE_CONTENT so a confirmed choice updates the controller without a
				// new fetch.
				Intent intent = new Intent(FitmentOrderActivity.this, MaterialSelectedActivity.class);	
				intent.putExtra("city", orderItem.getCity());
				intent.putExtra("area", orderItem.getArea());
				intent.putExtra("houseType", orderItem.getHousetype());
				intent.putExtra("houseArea", orderItem.getOrderarea());
				intent.putExtra("orderid", orderItem.getOrderid());
				startActivityForResult(intent, UPDATE_CONTENT);
			}
		}
		@Override
		public void onCheckOrderDetail() {
			// Started without a result request, so coming back from the detail screen fetches
			// nothing.
			Intent intent = new Intent(FitmentOrderActivity.this, FitmentOrderDetailActivity.class);
			intent.putExtra("enterFlag", 1);
			intent.putExtra("city", orderItem.getCity());
			intent.putExtra("area", orderItem.getArea());
			intent.putExtra("houseType", orderItem.getHousetype());
			intent.putExtra("houseArea", orderItem.getOrderarea());
			intent.putExtra("orderid", orderItem.getOrderid());
			startActivity(intent);
		}
		
		@Override
		public void onEnterFitProgress() {			
			// Opens the progress screen with no extras.
			Intent intent = new Intent(FitmentOrderActivity.this, FittingActivity.class);
			startActivity(intent);
		}
	};
	

	@Override
	public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y,
							    int oldx, int oldy) {
		// The left hint hides within 40 px of the start, and the right hint hides within 40 px of
		// the end (row width minus screen width). Example: with a 1500 px row and a 1080 px
		// screen, the right hint hides once x passes 380.
		if (x < 40) {
			leftLayout.setVisibility(View.GONE);
		} else {
			leftLayout.setVisibility(View.VISIBLE);
		}
		
		if (x > progressLayoutWidth - screenWidth - 40) {
			rightLayout.setVisibility(View.GONE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each label maps to the section equal to its index in orderBtnIds.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.createOrderText:				
				if (enables[0] || isTest) {
					changeView(0);
				}
				break;
			case R.id.payPurposeText:
				if (enables[1] || isTest) {
					changeView(1);
				}	
				break;
			case R.id.measureHouseDateText:
				if (enables[2] || isTest) {
					changeView(2);	
				}
				break;
			case R.id.makeSureProjectText:				
				if (enables[3] || isTest) {
					changeView(3);	
				}	
				break;
			case R.id.fundPayText:				
				if (enables[4] || isTest) {
					changeView(4);
				}	
				break;
			case R.id.fitmentSectionText:				
				if (enables[5] || isTest) {
					changeView(5);
				}	
				break;
			case R.id.fitmentFinishText:
				if (enables[6] || isTest) {
					changeView(6);	
				}	
				break;
			default:
				break;
			}
		}
	};	

}
