/*
 * Shows a paged list of customer reviews. onCreate reads an optional worker id and sends the first
 * request, and the top and bottom refresh listeners reset or advance the paging fields inherited
 * from the base list activity before calling getEvaluationRecords again. Each request posts the
 * token, the optional worker id and startpos/length/total to the order endpoint. evaluationHandler
 * parses the reply into CustomerReviewsRecordListItem rows appended to the shared list, and a
 * reply for start 0 replaces the list instead.
 */
package com.elnevex.hxj.view.base.userinfo.ui;

import android.os.Bundle;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.base.userinfo.adapter.CustomerReviewsRecordListAdapter;
import com.elnevex.hxj.view.base.userinfo.item.CustomerReviewsRecordListItem;
import com.elnevex.hxj.view.custom.RefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerReviewsRecordListActivity extends BaseListActivity{
	/** 此工人的ID */
	private String workerId;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mContext=this;
	        setContentView(R.layout.customer_reviews_record_list_activity);
	        initTitle(getString(R.string.customer_reviews_record));
	        initView();
	        getEvaluationRecords();
	    }
		  
	//初始化界面参数
		private void initView() {
			// PersonalInfomationActivity sets this extra only when viewing another user, so for
			// one's own profile it stays null.
			workerId=getIntent().getStringExtra("workerId");
		 adapter = new CustomerReviewsRecordListAdapter(mContext);
		 initListView();
		 listView.setonTopRefreshListener(new RefreshListView.OnTopRefreshListener() {

			  @Override
			  public void onRefresh() {
			   // Pull-down goes back to the first row and forgets the known total, so the next
			   // good reply clears the list before adding rows.
			   start = 0;
			   total = 0;
			   getEvaluationRecords();
			  }
			 });
		 listView.setonBottomRefreshListener(new RefreshListView.OnBottomRefreshListener() {

			  @Override
			  public void onRefresh() {
			   // Continues after the rows received, not by the requested length. For example, 10
			   // rows shown gives start 10 for the next request; after a failed request it is
			   // asked for again.
			   start = list.size();
			   getEvaluationRecords();
			  }
			 });
		}
		//获得评论列表
		public void getEvaluationRecords(){
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 params.add(new BasicNameValuePair("operateType", "getCustomerEvaluationList"));
			 params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
			  //当不传此userID时，为获得自己的评论记录，当传了此userID后，为获取别人的评论记录
			 if(!StringUtil.isEmpty(workerId)){
			 params.add(new BasicNameValuePair("workerid",workerId));
			 }
			  params.add(new BasicNameValuePair("startpos", String.valueOf(start)));
			  params.add(new BasicNameValuePair("length", String.valueOf(limit)));
			  // Sends back the total from the last reply, or 0 before any reply and after a
			  // pull-down.
			  params.add(new BasicNameValuePair("total", String.valueOf(total)));
			  httpPostAsync(ActionConfigs.ORDER, params, evaluationHandler);
				 
			}
		private AsyncHttpResponseHandler evaluationHandler = new AsyncHttpResponseHandler() {
			@Override
			 public void onStart() {
			 if (!isFinishing()) {
			  startProgressDialog(mContext,
			    mContext.getString(R.string.get_data));
			 }
			}

			@Override
			public void onFinish() {
			 // onFinish follows both success and failure, so the list's refresh indicator and the
			 // progress dialog are reset here in either case.
			 if (!isFinishing()) {
			  listView.onRefreshComplete();
			  stopProgressDialog(mContext);
			 }
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			  byte[] responseBody) {
			 try {
			 if (statusCode == 200 && responseBody != null
			    && responseBody.length > 0) {
			   // The clear happens only for a 200 reply with a body, so a failed reload keeps the
			   // old rows on screen.
			   if (start == 0) {
			    list.clear();
			   }
			   MyLog.i("responseBody:" + new String(responseBody));
			   JSONObject jObject=new JSONObject(new String(responseBody));
			   if(jObject.optInt("code")==1){
			   if (JsonUtils.isExistObj(jObject, "total")) {
				   CustomerReviewsRecordListActivity.this.total = jObject.optInt("total");
			   }
			   if (JsonUtils.isExistObj(jObject, "rows")) {
			    JSONArray jArray = jObject.optJSONArray("rows");
			    // count holds the size of this page alone, while total keeps the server's overall
			    // count.
			    count = jArray.length();
			    if (jArray != null && jArray.length() > 0) {
			     for (int i = 0; i < jArray.length(); i++) {
			    	 CustomerReviewsRecordListItem reviewItem = new   CustomerReviewsRecordListItem(jArray.optJSONObject(i));
			      list.add(reviewItem);
			     }
			    }
			    adapter.notifyDataSetChanged();
			   }
			   }else{
				   MyLog.e("Error:" + jObject.optString("msg"));
				   showToast(mContext,jObject.optString("msg"));
			   }
			  }
			 } catch (Exception e) {
			  // Parse and runtime errors are only printed; if start was 0 the list has already
			  // been cleared by then.
			  e.printStackTrace();
			 }

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
			  byte[] responseBody, Throwable error) {
			 if (!isFinishing()) {
			  httpFail(mContext);
			 }
			}
			};
}
