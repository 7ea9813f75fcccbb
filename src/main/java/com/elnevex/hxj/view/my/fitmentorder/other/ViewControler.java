/*
 * Builds and caches one row view for each of seven stages of a fitment order, filling each row
 * from the current FitmentOrderItem and the numeric order state. Callers pass a new item through
 * updateDisplay, which parses the state, clears the cache and returns the requested stage; later
 * getView calls reuse cached rows until the next update. Taps on the deposit, confirm-plan,
 * payment and progress areas all go through one shared click listener that forwards to the
 * OnCallBackListener, so that listener must be registered before any tap. The pay items list is
 * read by position: index 0 is the deposit, 1 the first payment and 2 the last payment.
 */
package com.elnevex.hxj.view.my.fitmentorder.other;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.my.fitmentorder.model.FitmentOrderItem;
import com.elnevex.hxj.view.my.fitmentorder.model.PaySateItem;

/**
 * 装修情况listview control类
 *
 */
public class ViewControler {
	
	private LayoutInflater inflater;
	
	private FitmentOrderItem orderItem;

	/**
	 * Cache of inflated rows, one slot per stage 0 to 6; a null slot means that row is built on
	 * the next getView call.
	 */
	private View[] orderViews = new View[7];
	private Context context;
	private OnCallBackListener callBackListener;
	
	/**
	 * Parsed order state from the last updateDisplay call that had a non-empty state; it stays 0
	 * until then, and the fill methods compare against it.
	 */
	private int orderState;
	
	/**
	 * Set once the state passes 14 and never cleared by updateDisplay, so it stays true for later
	 * items; it decides both the confirm-plan text and which callback the confirm tap fires.
	 */
	private boolean hasSelectedMaterial = false;
	
	/**
	 * Kept as fields so updateState can rewrite them after the confirm-plan row has been built.
	 */
	private TextView makeSureText;
	private TextView makeSureEnterText;
	
	/**
	 * Shared by all clickable rows; it dispatches on the tapped view's id and assumes
	 * callBackListener is non-null.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.subscriptionRtLayout:
				callBackListener.onPayPurpose();
				break;
			case R.id.makeSureRtLayout:
				// Once materials are chosen, the same area opens the order details instead of
				// material selection.
				if(hasSelectedMaterial) {
					callBackListener.onCheckOrderDetail();
				} else {
					callBackListener.onSelectedMaterial();
				}
				break;
			case R.id.enterProgressText:
				callBackListener.onEnterFitProgress();
				break;
			case R.id.payFirstRtLayout:
				// Needs at least the deposit and first payment entries; with fewer, the toast says
				// no amount has been created yet.
				if(orderItem.getPayItems() != null && orderItem.getPayItems().size() > 1) {
					String paystate = orderItem.getPayItems().get(1).getState();
					// State "3" is what this class treats as settled, since the rows switch to the
					// has_paid_amount text for it. An unsettled first payment is paid next;
					// otherwise the last payment is offered if it exists and is unsettled; if both
					// are settled the tap does nothing.
					if(!"3".equals(paystate)) {
						callBackListener.onPayFirst(orderItem.getPayItems().get(1).getReciveamount());
					} else if(orderItem.getPayItems().size() > 2) {
						if(!"3".equals(orderItem.getPayItems().get(2).getState())) {
							callBackListener.onPayLast(orderItem.getPayItems().get(2).getReciveamount());
						}
					}
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.not_create_amount), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	public ViewControler(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns the cached row for index or builds it; index must be 0 to 6, since the array has
	 * seven slots and any other value throws.
	 */
	public View getView(int index) {
		if(orderViews[index] != null) {
			return orderViews[index];
		}
		
		switch(index) {
		case 0://创建订单
			createOrderFillData(index);
			break;
		case 1://支付定金
			subscriptionFillData(index);
			break;
		case 2://量房
			measureHouseFillData(index);
			break;
		case 3://确认方案
			makeSureProgramFillData(index);
			break;
		case 4://首笔款项
			payFirstFundsFillData(index);
			break;
		case 5://装修阶段
			fitmentSectionFillData(index);
			break;
		case 6://装修完成
			fitmentFinishFillData(index);
			break;
		}
		
		return orderViews[index];
	}

	/**
	 * With an empty state it returns the stage without parsing or clearing the cache, so cached
	 * rows may still show the previous item. Otherwise parseInt needs a numeric state: "12", for
	 * example, gives orderState 12, leaves hasSelectedMaterial unchanged and, after the cache is
	 * cleared, yields the measured-house text.
	 */
	public View updateDisplay(FitmentOrderItem orderItem, int section) {
		this.orderItem = orderItem;
		
		if(StringUtil.isEmpty(orderItem.getOrderstate())) {
			return getView(section);
		}
		orderState = Integer.parseInt(orderItem.getOrderstate());
		if (orderState > 14) {
			hasSelectedMaterial = true;
		}
		
		// Clearing every slot forces each stage to be rebuilt from the new item and state.
		for (int i = 0; i < orderViews.length; i++) {
			orderViews[i] = null;
		}
		
		return getView(section);
	}
	
	public void setOnCallbackListener(OnCallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}
	
	//创建订单
	private void createOrderFillData(int index) {
		orderViews[index] = inflater.inflate(R.layout.fitment_create_order_view, null);
		
		TextView orderNumText = (TextView) orderViews[index].findViewById(R.id.orderNumText);
		TextView orderTimeText = (TextView) orderViews[index].findViewById(R.id.orderTimeText);
		TextView customerText = (TextView) orderViews[index].findViewById(R.id.customerText);
		TextView addressText = (TextView) orderViews[index].findViewById(R.id.addressText);
		TextView houseTypeText = (TextView) orderViews[index].findViewById(R.id.houseTypeText);
		TextView areaText = (TextView) orderViews[index].findViewById(R.id.areaText);
		
		// Without an item, the inflated row keeps its layout defaults.
		if(orderItem == null) {
			return;
		}
		
		orderNumText.setText(orderItem.getOrdernumber());
		orderTimeText.setText(orderItem.getOrdertime());
		customerText.setText(orderItem.getCustomName());
		addressText.setText(orderItem.getAddress());
		houseTypeText.setText(orderItem.getHousetype());
		areaText.setText(MathFormat.formatDouble(orderItem.getOrderarea()) + getStringById(R.string.area_unit));
	}
	
	
	//需要支付的定金
	private void subscriptionFillData(int index) {
		orderViews[index] = inflater.inflate(R.layout.fitment_pay_purpose_view, null);
		TextView subscriptionDesText = (TextView) orderViews[index].findViewById(R.id.subscriptionDesText);
		
		String shouldPay = context.getResources().getString(R.string.should_pay);
		String paySubscription = context.getResources().getString(R.string.pay_subscription);
		
		// Defaults to "0" so the text shows zero when there is no deposit entry; a non-numeric
		// receive amount makes parseDouble throw.
		String amount = "0";
		if(orderItem != null && orderItem.getPayItems() != null && orderItem.getPayItems().size() > 0) {
			amount = orderItem.getPayItems().get(0).getReciveamount();
		}
		
		// Html.fromHtml renders the font tag, so only the amount appears in the highlight color.
		String content = shouldPay	+ "<font color=#fa641a>" + MathFormat.formatMicrometer(Double.parseDouble(amount)) + "</font>" + paySubscription;
		subscriptionDesText.setText(Html.fromHtml(content));
		
		// Up to state 10 the deposit is still payable and the row is clickable; above 10 the
		// action text becomes the paid label in green with its drawables removed, and no listener
		// is attached.
		if(orderState <= 10) {
			orderViews[index].findViewById(R.id.subscriptionRtLayout).setOnClickListener(listener);
		} else {
			TextView payFirstText = (TextView) orderViews[index].findViewById(R.id.payFirstText);
			payFirstText.setText(context.getResources().getString(R.string.has_paid_amount));
			payFirstText.setTextColor(context.getResources().getColor(R.color.green_fitting_line));
			payFirstText.setCompoundDrawables(null, null, null, null);
		}
	}
	
	//订单状态大于11时显示量房时间和"量房已完成"，否则显示预约量房时间
	private void measureHouseFillData(int index) {
		orderViews[index] = inflater.inflate(R.layout.fitment_measure_house_view, null);
		TextView measureTimeDescText = (TextView) orderViews[index].findViewById(R.id.measureTimeDescText);
		
		if(orderItem == null) {
			return;
		}
		
		String descString;
		
		// Above 11, the actual measuring time is shown with the done text; otherwise the expected
		// time is appended only when one is set.
		if(orderState > 11) {
			descString = orderItem.getMeasuretime() + context.getResources().getString(R.string.hour)
			+ context.getResources().getString(R.string.has_measure_house);
		} else {
			if(StringUtil.isEmpty(orderItem.getExcepttime())) {
				descString = context.getResources().getString(R.string.expext_measure_house);
			} else {
				descString = context.getResources().getString(R.string.expext_measure_house) + orderItem.getExcepttime() 
				+ context.getResources().getString(R.string.hour); 
			}
		}
		
		measureTimeDescText.setText(descString);
	}
	
	private void makeSureProgramFillData(int index) {
		orderViews[index] = inflater.inflate(R.layout.fitment_make_sure_view, null);
		makeSureText = (TextView) orderViews[index].findViewById(R.id.makeSureText);
		makeSureEnterText = (TextView) orderViews[index].findViewById(R.id.makeSureEnterText);
		// State 141 is excluded even though it is above 15, so it falls through to updateState;
		// because 141 is also above 14, hasSelectedMaterial is true and the row shows
		// project_checking with check_order_detail.
		if(orderState >= 15 && orderState != 141) {
			makeSureText.setText(getStringById(R.string.project_has_make_sure));
			makeSureEnterText.setText(getStringById(R.string.check_order_detail));
		} else {
			updateState();
		}
		orderViews[index].findViewById(R.id.makeSureRtLayout).setOnClickListener(listener);
	}
	
	/**
	 * Public so callers can refresh the confirm-plan texts; the stage 3 row must be built first,
	 * because the two text fields are only assigned there.
	 */
	public void updateState() {
		if(!hasSelectedMaterial) {
			makeSureText.setText(getStringById(R.string.make_sure_selected_m));
			makeSureEnterText.setText(getStringById(R.string.enter_selected_m));
		} else {
			makeSureText.setText(getStringById(R.string.project_checking));
			makeSureEnterText.setText(getStringById(R.string.check_order_detail));
		}
	}
	
	//首笔款项：未付时显示需要支付的款项；已付时显示已付款信息，如果有下一笔付款信息，则显示尾款时间
	private void payFirstFundsFillData(int index) {
		// Reads orderItem without a null check, so updateDisplay must have supplied an item before
		// stage 4 is requested.
		orderViews[index] = inflater.inflate(R.layout.fitment_pay_first_view, null);
		orderViews[index].findViewById(R.id.payFirstRtLayout).setOnClickListener(listener);
		TextView payFirstDesText = (TextView) orderViews[index].findViewById(R.id.payFirstDesText);
		TextView toPayText = (TextView) orderViews[index].findViewById(R.id.toPayText);
		TextView payPercentDesText = (TextView) orderViews[index].findViewById(R.id.payPercentDesText);
		
		String shouldPay = context.getResources().getString(R.string.should_pay);
		String payFirst = context.getResources().getString(R.string.pay_first_amount);
		String payLast = context.getResources().getString(R.string.pay_last_amount);
		String payPercentDesc = context.getResources().getString(R.string.fitment_pay_percent);
		String firstPaystate;
		// Used only when there are fewer than two pay items; "00.00" parses to 0.0, so the row
		// reads zero.
		String amount = "00.00";
		String content;
		String lastPayTime;
		
		if(orderItem.getPayItems() == null || orderItem.getPayItems().size() <= 1) {
			double firstAmount = 0;
			if(!StringUtil.isEmpty(amount)) {
				firstAmount = Double.parseDouble(amount);
			}
			content = shouldPay	+ "<font color=#fa641a>" +MathFormat.formatDouble(firstAmount) + "</font>" + payFirst;
			payFirstDesText.setText(Html.fromHtml(content));
			return;
		}
		
		PaySateItem paySateItem = orderItem.getPayItems().get(1);
		amount = paySateItem.getReciveamount();
		firstPaystate = paySateItem.getState();
		// The percent is truncated to an int, so "30.5" becomes 30.
		int percent = (int)Double.parseDouble(paySateItem.getPercent());
		payPercentDesText.setText(payPercentDesc + percent + getStringById(R.string.percent));
		
		// An unsettled first payment shows its own amount as due; a settled one switches the row
		// to either the last payment or the paid project amount.
		if(!"3".equals(firstPaystate)) {
			double firstAmount = 0;
			if(!StringUtil.isEmpty(amount)) {
				firstAmount = Double.parseDouble(amount);
			}
			content = shouldPay	+ "<font color=#fa641a>" +MathFormat.formatDouble(firstAmount) + "</font>" + payFirst;
		} else {//显示已付款项
			RelativeLayout remindPayLastTimeRtLayout = (RelativeLayout)orderViews[index].findViewById(R.id.remindPayLastTimeRtLayout);
			RelativeLayout progressRemindRtLayout = (RelativeLayout)orderViews[index].findViewById(R.id.progressRemindRtLayout);
			TextView payFirstText = (TextView) orderViews[index].findViewById(R.id.payFirstText);
			TextView paidFirstAmountText = (TextView) orderViews[index].findViewById(R.id.paidFirstAmountText);
			TextView reimdPayLastText = (TextView) orderViews[index].findViewById(R.id.reimdPayLastText);
			// With a third entry, the row moves on to the last payment. It hides the progress
			// reminder, shows the planned time and percent of entry 2, and marks that payment paid
			// when its state is "3".
			if(orderItem.getPayItems().size() > 2) {
				payFirstText.setText(context.getResources().getString(R.string.pay_last));
				remindPayLastTimeRtLayout.setVisibility(View.VISIBLE);
				progressRemindRtLayout.setVisibility(View.GONE);
				
				String amountDesc = context.getResources().getString(R.string.paid_first_amount);
				// Every letter a in the resource text is replaced with the formatted first amount.
				amountDesc = amountDesc.replace("a", MathFormat.formatMicrometer(Double.parseDouble(amount)));
				paidFirstAmountText.setText(amountDesc);
				
				PaySateItem lastPayItem = orderItem.getPayItems().get(2);
				lastPayTime = lastPayItem.getPlanrecivetime();
				percent = (int)Double.parseDouble(lastPayItem.getPercent());
				payPercentDesText.setText(payPercentDesc + percent + getStringById(R.string.percent));
				reimdPayLastText.setText(context.getResources().getString(R.string.plan_pay_last_time) + lastPayTime);
				
				content = shouldPay	+ "<font color=#fa641a>"
						+ MathFormat.formatMicrometer(Double.parseDouble(orderItem.getPayItems().get(2).getReciveamount())) 
						+ "</font>" + payLast;
				String lastPaystate = orderItem.getPayItems().get(2).getState();
				if("3".equals(lastPaystate)) {
					toPayText.setText(context.getResources().getString(R.string.has_paid_amount));
					toPayText.setTextColor(context.getResources().getColor(R.color.green_fitting_line));
					toPayText.setCompoundDrawables(null, null, null, null);
				}
			} else {
				// With no last-payment entry, the row presents the settled first payment as the
				// paid project amount.
				percent = (int)Double.parseDouble(paySateItem.getPercent());
				payPercentDesText.setText(payPercentDesc + percent + getStringById(R.string.percent));
				
				String payProject = context.getResources().getString(R.string.fitment_project_amount);
				content = shouldPay	+ "<font color=#fa641a>"
						+ MathFormat.formatMicrometer(Double.parseDouble(orderItem.getPayItems().get(1).getReciveamount())) 
						+ "</font>" + payProject;
				payFirstText.setText(payProject);
				toPayText.setText(context.getResources().getString(R.string.has_paid_amount));
				toPayText.setTextColor(context.getResources().getColor(R.color.green_fitting_line));
				toPayText.setCompoundDrawables(null, null, null, null);
			}
		}
		
		// Reached on every path except the early return, with content set by whichever branch ran.
		payFirstDesText.setText(Html.fromHtml(content));
	}
	
	private void fitmentSectionFillData(int index) {
		orderViews[index] = inflater.inflate(R.layout.fitment_section_view, null);
		TextView textView = (TextView) orderViews[index].findViewById(R.id.enterProgressText);
		TextView sectionText = (TextView) orderViews[index].findViewById(R.id.sectionText);
		
		if(orderItem != null) {
			sectionText.setText(orderItem.getProcessname());
		}
		
		textView.setOnClickListener(listener);
	}
	
	private void fitmentFinishFillData(int index) {
		orderViews[index] = inflater.inflate(R.layout.fitment_finish_view, null);
		TextView endTimeDescText = (TextView) orderViews[index].findViewById(R.id.endTimeDescText);
		
		// Reads orderItem without a null check; string concatenation turns a null end time into
		// the text null.
		endTimeDescText.setText(orderItem.getEndtime() + "  " + context.getResources().getString(R.string.order_finish));
	}
	
	public void setHasSelectedMaterial(boolean hasSelectedMaterial) {
		this.hasSelectedMaterial = true;
	}
	
	//return resource string by id
	private String getStringById(int id) {
		return context.getResources().getString(id);
	}
}
