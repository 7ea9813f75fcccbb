/*
 * Shows the user's service orders in a paged list with pull-to-refresh at both ends. The inherited
 * fields start, count, limit, total and list hold the paging state. Pulling down resets start to
 * 0, pulling up advances it by the size of the last page, and getListData posts a getCousmerOrder
 * request built from these values. The response replaces the list for the first page or appends to
 * it for later pages, and toggles an empty-list image. Tapping an order opens
 * ServeOrderDetailActivity for a result unless its state is 8, and an OK result reloads from the
 * first page.
 */
package com.elnevex.hxj.view.my.serveorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.elnevex.hxj.view.my.serveorder.adapter.ServeOrderAdatper;
import com.elnevex.hxj.view.my.serveorder.model.ServeOrderItem;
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
 * 
 * @description: 服务单
 */
public class ServeOrderActivity extends BaseListActivity {
	/**
	 * Request code for the detail screen, matched in onActivityResult.
	 */
	private static final int UPDATE_DATA = 11;
	
	private ImageView nullRemindImg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serve_order_activity);
		
		initView();
		initListView();
		setListViewListener();
		getListData();
	}
	
	private void initView() {
		initTitle(getResources().getString(R.string.service_order));
		adapter = new ServeOrderAdatper(mContext);
		nullRemindImg = (ImageView) findViewById(R.id.nullRemindImg);
	}

	protected void setListViewListener() {
		listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {

			@Override
			public void onRefresh() {
				start = 0;
				getListData();
			}
		});
		listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {

			@Override
			public void onRefresh() {
				// start advances by count, the number of rows the last response returned. For
				// example, start 0 with 10 rows returned gives a next request at 10. After an
				// empty page count is 0, so start does not move.
				start = start + count;
				getListData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is skipped and the data index is position - 1, matching one row
				// placed ahead of the orders.
				if (position > 0) {
					ServeOrderItem item = (ServeOrderItem) list.get(position - 1);
					if (Integer.parseInt(item.getOrderstate()) == 8) {
						//已取消
						showToast(mContext, getStringById(R.string.order_has_cancel));
					} else {
						Intent intent = new Intent(mContext, ServeOrderDetailActivity.class);
						intent.putExtra("orderid", item.getOrderid());
						intent.putExtra("orderstate", item.getOrderstate());
						startActivityForResult(intent, UPDATE_DATA);
					}
				}
			}
		});
	}
	
	private void getListData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getCousmerOrder"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("ordertype", String.valueOf(1)));
		params.add(new BasicNameValuePair("startpos", String.valueOf(start)));
		params.add(new BasicNameValuePair("length", String.valueOf(limit)));
		// total comes from the previous response and starts as whatever the base class holds.
		params.add(new BasicNameValuePair("total", String.valueOf(total)));

		httpPostAsync(ActionConfigs.ORDER, params, responseHandler);
	}

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			ServeOrderItem orderItem;
			if (statusCode == 200 && responseBody != null
					&& responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtils.isExistObj(obj, "rows")) {
						JSONArray array = obj.getJSONArray("rows");
						if (JsonUtils.isExistObj(obj, "total")) {
							total = obj.getInt("total");
						}
						// count is recorded before the list changes, so the next bottom refresh
						// knows how far to advance.
						count = array.length();
						if (list == null) {
							list = new ArrayList<>();
						} else {
							// A first-page response replaces the rows; later pages append.
							if (start == 0) {
								list.clear();
							}
						}
						if (array.length() > 0) {
							nullRemindImg.setVisibility(View.GONE);
							for (int i = 0; i < array.length(); i++) {
								orderItem = new ServeOrderItem(array.optJSONObject(i));
								list.add(orderItem);
							}
						} else {
							// The empty image is shown only when the first page is empty. An empty
							// later page leaves the existing rows and the image as they were.
							if (start == 0) {
								nullRemindImg.setVisibility(View.VISIBLE);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
				startProgressDialog(mContext,
						getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
				// Placed in onFinish so the refresh indicator is reset after both success and
				// failure.
				listView.onRefreshComplete();
			}
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the detail screen triggers a reload; other results leave the list as
		// is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_DATA:
				// Reload the order list from the first page
				start = 0;
				getListData();
				break;
			}
		}
	}
}
