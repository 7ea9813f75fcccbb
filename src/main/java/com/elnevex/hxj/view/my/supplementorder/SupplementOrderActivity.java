/*
 * Shows the user's supplement orders in a pull-to-refresh list and opens one order's detail when a
 * row is tapped. onCreate sets the title and adapter, wires the item click listener and posts one
 * getSupplementList request. responseHandler replaces the inherited list with the returned rows,
 * toggles the empty-state image and refreshes the adapter. Opening a detail uses UPDATE_DATA as
 * the request code, and a RESULT_OK reply resets start to 0 and posts the request again.
 */
package com.elnevex.hxj.view.my.supplementorder;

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
import com.elnevex.hxj.view.my.supplementorder.adapter.SupplementOrderAdatper;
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
 * <p>标题: 补单列表页</p>
 * <p>功能说明: 补单列表页</p>
 */
public class SupplementOrderActivity extends BaseListActivity {

	
	/**
	 * Request code for the detail screen; onActivityResult reloads the list only for this code
	 * together with RESULT_OK.
	 */
	private static final int UPDATE_DATA = 11;//更新列表数据
	
	private ImageView nullRemindImg;//没有数据（无数据，网络异常时，显示的图片）
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supplement_order_activity);
		
		initView();
		initListView();
		setListViewListener();
		getListData();
	}
	
	/**
	 * 初始化指定控件 
	 */
	private void initView(){
		initTitle(getResources().getString(R.string.supplement_order));
		// Assigns the inherited adapter field, which the response handler later notifies; it is
		// set before initListView() runs in onCreate.
		adapter = new SupplementOrderAdatper(mContext);
		nullRemindImg = (ImageView)findViewById(R.id.nullRemindImg);
	}
	
	//列表项点击进入补单详情
	protected void setListViewListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//0 为刷新标识
				if(position>0){
					// List positions are shifted by one for the refresh header, so tapping
					// position 1 opens list.get(0).
					SupplementOrderItem item = (SupplementOrderItem)list.get(position-1);
					Intent intent = new Intent(mContext, SupplementOrderDetailActivity.class);
					intent.putExtra("supplementId",item.getSupplementId());
					startActivityForResult(intent, UPDATE_DATA);
				}
			}
		});
	}
	
	/***********获取列表数据部分********************************************/
	
	//获取数据
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Only a 200 reply with a non-empty body is parsed; any other reply leaves the list as
			// it was.
			if(statusCode==HttpURLConnection.HTTP_OK && responseBody!=null && responseBody.length>0){ 
				MyLog.i("hxj"+new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody)); 
					//获取订单列表
					if(JsonUtils.isExistObj(obj, "rows")){
						
						JSONArray array = obj.getJSONArray("rows");
						// If the reply has no "total", the previous total is kept; count is the
						// number of rows in this reply.
						if(JsonUtils.isExistObj(obj, "total")){
							total = obj.getInt("total");
						}
						count = array.length();
						// The list is replaced rather than appended, so after a parsed reply it
						// holds just that reply's rows.
						if(list==null){
							list = new ArrayList<>();
						}else{
							if(list.size()>0){
								list.clear();
							}
						}
						if(array.length()>0){
							for(int i=0;i<array.length();i++){
								SupplementOrderItem orderItem = new SupplementOrderItem(array.optJSONObject(i));
								list.add(orderItem);
							}
							nullRemindImg.setVisibility(View.GONE);
						}else{
							// The empty-state image is shown only when start is 0; with a later
							// start an empty reply leaves the image as it was.
							if(start==0){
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
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// call when response failed
			MyLog.i("hxj",getStringById(R.string.get_data_failure)); 
			if(!isFinishing()){
				httpFail(mContext);
			}
		}
		
		@Override
		public void onStart() {
			// called before request is started
			if(!isFinishing()){
				startProgressDialog(mContext, getResources().getString(R.string.get_data));
			}
		}
		
		@Override
		public void onFinish() {
				if(!isFinishing()){
					stopProgressDialog(mContext);
					// Done in onFinish so the progress dialog and the refresh indicator end after
					// both success and failure.
					listView.onRefreshComplete();
				}
			MyLog.i("hxj",getStringById(R.string.get_data_finish)); 
		}
		
	};
	
	/**
	 * 请求网络数据 
	 */
	private void getListData(){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getSupplementList"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		httpPostAsync(ActionConfigs.ORDER, params, responseHandler);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UPDATE_DATA:
				// Resetting start to 0 makes the reload count as a first page, so an empty reply
				// shows the empty-state image.
				start = 0;
				getListData();
				break;
			}
		}
	}
	
}
