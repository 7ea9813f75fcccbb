/*
 * Shows one supplement order: its date, project, amount, state and number, a pay button, and its
 * list of materials. Two requests run in a chain: the part map from BASIC_DATA fills positionList,
 * and that handler then calls getData, whose getSupplementMessage reply builds materialList and
 * its adapter and, from "data", sets orderItem and fills the header views. The pay button reads
 * orderItem, so it depends on that reply having arrived. When PayActivity returns RESULT_OK, only
 * the detail request is sent again and RESULT_OK is passed back to the screen that opened this
 * one.
 */
package com.elnevex.hxj.view.my.supplementorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.my.fitmentorder.adapter.MaterialDetailPersonAdapter;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.model.PositionItem;
import com.elnevex.hxj.view.my.fitmentorder.ui.PayActivity;
import com.elnevex.hxj.view.my.supplementorder.model.SupplementOrderItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 标题:补单详情
 * </p>
 * <p>
 * 功能说明: 补单详情
 * </p>
 */
public class SupplementOrderDetailActivity extends BaseActivity {

	/**
	 * Request code for PayActivity; it has the same value as the list screen's code but is only
	 * compared inside this activity.
	 */
	private static final int UPDATE_DATA = 11;// 更新列表数据
	// 控件
	private LinearLayout rootLayout;// 根布局
	private ListView materialListView;

	private TextView monthText;
	private TextView dayText;
	private TextView projectNameText;
	private TextView amountText;
	private TextView stateText;
	private TextView numberText;
	private Button payBtn;

	// 数据
	private String msgId;// 推送消息
	private String supplementId;// 补单Id
	/**
	 * materialList starts empty and is reused across replies; positionList stays null until a part
	 * reply with "rows" is parsed, and is handed to the adapter as it is.
	 */
	private List<BaseItem> materialList = new ArrayList<BaseItem>();
	private List<PositionItem> positionList;
	private MaterialDetailPersonAdapter adapter;
	private SupplementOrderItem orderItem;
	/**
	 * Numeric state from the last detail reply; fillData uses it for the label and to choose the
	 * pay button's visibility.
	 */
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supplement_order_detail_activity);
		initView();
		// The id comes from the "supplementId" extra set by the list screen, or else from a
		// "workId" extra.
		supplementId = getIntent().getStringExtra("supplementId");
		if(StringUtil.isEmpty(supplementId)){
			supplementId = getIntent().getStringExtra("workId");
		}
		
		// Only the part list is requested here; the detail request is sent from its handler, so
		// positionList is filled (when the parts load) before the material adapter is built.
		getPositionData();

	}

	/**
	 * 初始化指定控件
	 */
	private void initView() {

		msgId = getIntent().getStringExtra("msgId");
		// When the screen is opened with a message id, that notice's status is set to 0 through
		// NoticeManager before the title and views are set up.
		if (!StringUtil.isEmpty(msgId)) {
			NoticeManager.getInstance(mContext).updateStatusByMsgId(msgId,
					0);
		}

		initTitle(getResources().getString(R.string.supplement_order_detail));

		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);

		materialListView = (ListView) findViewById(R.id.materialListView);

		monthText = (TextView) findViewById(R.id.monthText);
		dayText = (TextView) findViewById(R.id.dayText);
		projectNameText = (TextView) findViewById(R.id.projectNameText);
		amountText = (TextView) findViewById(R.id.amountText);
		stateText = (TextView) findViewById(R.id.stateText);
		numberText = (TextView) findViewById(R.id.numberText);
		payBtn = (Button) findViewById(R.id.payBtn);

		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent payIntent = new Intent(
						SupplementOrderDetailActivity.this, PayActivity.class);
				// orderItem is set only once a detail reply carried "data"; its amount string is
				// parsed with Double.parseDouble.
				payIntent.putExtra("amount", Double.parseDouble(orderItem
						.getSupplementAmount()));
				payIntent.putExtra("paySection", 3);
				payIntent.putExtra("orderType", "3");
				// The supplement id is passed as the payment id; the result returns to
				// onActivityResult under UPDATE_DATA.
				payIntent.putExtra("payId", supplementId);
				startActivityForResult(payIntent, UPDATE_DATA);

			}
		});

	}

	/**************** 数据部分 ***************************************/
	private AsyncHttpResponseHandler responsePartHandler = new AsyncHttpResponseHandler() {

		// called when response HTTP status is "200 OK"
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			MyLog.i("hxj---部位---" + "statusCode=" + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK && responseBody != null
					&& responseBody.length > 0) {
				// 解析json数据加到list集合里面
				MyLog.i("hxj---部位---" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtils.isExistObj(obj, "data")) {
					}
					if (JsonUtils.isExistObj(obj, "rows")) {

						JSONArray array = obj.getJSONArray("rows");
						if (positionList == null) {
							positionList = new ArrayList<PositionItem>();
						}
						// The list is cleared and refilled, so parts from an earlier reply are not
						// kept.
						if (positionList.size() > 0) {
							positionList.clear();
						}
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								PositionItem positionItem = new PositionItem(
										array.optJSONObject(i));
								// Parts whose name equals the other_person string are left out of
								// positionList.
								if (!positionItem
										.getName()
										.equals(getStringById(R.string.other_person))) {
									positionList.add(positionItem);
								}

							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Details are requested whatever the part list gave; without parts the materials just
			// show no position names.
			getData();
		}

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
			// On failure the detail request still follows the failure notice, so the order shows
			// with whatever positionList held before, null on the first load.
			getData();
		}
	};

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (statusCode == HttpURLConnection.HTTP_OK && responseBody != null
					&& responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// 获取材料列表
					if (JsonUtils.isExistObj(obj, "rows")) {
						JSONArray array = obj.getJSONArray("rows");
						// Each reply with "rows" clears materialList; a new adapter is built only
						// when rows is non-empty.
						if (materialList.size() > 0) {
							materialList.clear();
						}
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								MaterialItem item = new MaterialItem();
								JSONObject jsonObj = (JSONObject) array.get(i);
								// Reply keys map onto the item under other names: "amount" becomes
								// the quantity, "typename" the position, "description" the remark
								// and "unitsymbol" the unit name.
								item.setMatername(jsonObj.optString("name"));
								item.setPrice(jsonObj.optString("price"));
								item.setQuantity(jsonObj.optString("amount"));
								item.setPosition(jsonObj.optString("typename"));
								item.setRemark(jsonObj.optString("description"));
								item.setFactorymodel(jsonObj
										.optString("factorymodel"));
								item.setParameter(jsonObj
										.optString("parameter"));
								item.setProductmodel(jsonObj
										.optString("productmodel"));
								item.setUnitname(jsonObj
										.optString("unitsymbol"));

								materialList.add(item);
							}

							adapter = new MaterialDetailPersonAdapter(
									SupplementOrderDetailActivity.this, materialList,
									rootLayout, positionList);
							materialListView.setAdapter(adapter);
						}
					}
					// Header fields are filled only when the reply has "data".
					if (JsonUtils.isExistObj(obj, "data")) {
						orderItem = new SupplementOrderItem(
								obj.getJSONObject("data"));
						// Stores the requested id on the item, so orderItem carries the id this
						// screen asked for.
						orderItem.setSupplementId(supplementId);
						fillData(orderItem);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers,
				byte[] responseBody, Throwable error) {
			// call when response failed
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			// called before request is started
			if (!isFinishing()) {
				startProgressDialog(mContext, getResources().getString(
						R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			// The guard keeps the dialog call off an activity that is already finishing.
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}

	};

	/**
	 * 请求网络数据
	 */
	private void getPositionData() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getPartMap"));
		// Sent without a token, unlike the detail request.
		httpPostAsync(ActionConfigs.BASIC_DATA, params, responsePartHandler);

	}

	/**
	 * 请求网络数据
	 */
	private void getData() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType",
				"getSupplementMessage"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("supplementId", supplementId));
		httpPostAsync(ActionConfigs.ORDER, params, responseHandler);

	}

	/**
	 * 填充订单详情数据
	 * 
	 * @param orderItem
	 */
	private void fillData(SupplementOrderItem orderItem) {

		String[] date = parseDate(orderItem.getSupplementTime());
		// A value such as Y-M-D splits into three parts: the month part gets the month unit
		// appended and the day part is shown alone; with fewer than three parts, or an empty
		// value, the date views keep their text.
		if (date != null && date.length > 2) {
			monthText.setText(date[1] + getResources().getString(R.string.month));
			dayText.setText(date[2]);
		}
		projectNameText.setText(orderItem.getProjectName());
		amountText.setText(orderItem.getSupplementAmount()
				+ getResources().getString(R.string.amount_unit));
		// The state string is parsed with Integer.parseInt and kept in the state field.
		state = Integer.parseInt(orderItem.getState());
		stateText.setText(getState(state));

		numberText.setText(orderItem.getSupplementNumber());

		// 状态值大于等于4时不显示支付按钮
		if (state >= 4) {
			payBtn.setVisibility(View.GONE);
		} else {
			payBtn.setVisibility(View.VISIBLE);
		}

	}

	// 按"-"拆分日期
	private String[] parseDate(String date) {
		// Null or empty input returns null, which fillData's check skips.
		if (!TextUtils.isEmpty(date)) {
			return date.split("-");
		}
		return null;

	}

	/**
	 * Maps states 1 to 9 to string resources; any other value returns null, which leaves the state
	 * text empty.
	 */
	private String getState(int flag) {
		String state = null;
		switch (flag) {
		case 1:
			state = mContext.getResources().getString(R.string.supplement_save);
			break;
		case 2:
			state = mContext.getResources().getString(
					R.string.supplement_submit);
			break;
		case 3:
			state = mContext.getResources().getString(
					R.string.supplement_submit_cancel);
			break;
		case 4:
			state = mContext.getResources().getString(
					R.string.supplement_payed);
			break;
		case 5:
			state = mContext.getResources().getString(
					R.string.supplement_back_payed);
			break;
		case 6:
			state = mContext.getResources().getString(
					R.string.supplement_order_confirm);
			break;
		case 7:
			state = mContext.getResources().getString(
					R.string.supplement_task_publish);
			break;
		case 8:
			state = mContext.getResources().getString(
					R.string.supplement_task_distribute);
			break;
		case 9:
			state = mContext.getResources().getString(
					R.string.supplement_cancel);
			break;

		default:
			break;
		}
		return state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_DATA:
				// Only the detail is fetched again; the part list from the first load is reused.
				getData();
				// RESULT_OK is passed on so the list screen reloads when this screen closes.
				setResult(RESULT_OK);
				break;
			}
		}
	}

}
