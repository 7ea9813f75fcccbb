/*
 * Shows a selectable list of configuration rows for one product and returns the user's choice to
 * the caller. onCreate reads the product id, entry mode and any saved selection positions from the
 * Intent, then posts one of two requests. A shared handler parses the reply, fills the list and
 * pre-selects rows. Tapping the confirm image runs filterItems, which rebuilds the chosen items
 * and their positions, and both go back as the activity result so the caller can pass the
 * positions in again on the next visit.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.my.fitmentorder.adapter.PersonalPackageAdater;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPackageActivity extends BaseListActivity{

	private static final int SELECTED_PERSONAL_PACKAGE=11; //来自个人网购套餐
	private static final int SELECTED_SMART_HOME_PACKAGE=13; //来自智能家居套餐
	
	private int enterFlag; //标记进入该界面选择套餐的类型，有可能为个人网购配置，也有可能是智能家居配置
	
	private String productId; //产品ID，请求配置时作为参数传递
	private List<Integer> selectedFlagList; //已经选择过的套餐的位置的集合，在重新进入该界面时初始化选择过的套餐
	private List<MaterialItem> selectedItems = new ArrayList<MaterialItem>(); //选择了的配置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_package_activity);
		
		productId = this.getIntent().getStringExtra("productId");
		// Without an enterFlag extra the screen runs in personal mode.
		enterFlag=this.getIntent().getIntExtra("enterFlag", SELECTED_PERSONAL_PACKAGE);
		selectedFlagList=(List<Integer>) this.getIntent().getSerializableExtra("selectedFlagList");
		
		initView(); //初始化界面的信息。
		initListView(); //初始化ListView
		
		// Only the personal value sends getNewPersonProduct; every other flag, including unknown
		// ones, sends the smart home request.
		if(enterFlag==SELECTED_PERSONAL_PACKAGE){
			getPersonProduct(); //联网获取数据
		}else{
			getSmarthomeProduct(); 
		}
	}

	private void initView(){
		// Only the smart home value gets its own title; every other flag uses the add-config
		// title.
		if(enterFlag==SELECTED_SMART_HOME_PACKAGE){ //设置标题显示的内容
			initTitle(getStringById(R.string.smart_home));
		}else{
			initTitle(getStringById(R.string.combo_add_config));
		}
		titleRightImg.setVisibility(View.VISIBLE);
		titleRightImg.setImageResource(R.drawable.ic_confirm); //设置确定按钮的图片
		titleRightImg.setOnClickListener(listener);
		
		adapter = new PersonalPackageAdater(this);
	}
	
	/**
	 * 该方法在上下文中的作用：联网获取智能家居配置
	 */
	private void getSmarthomeProduct(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getSmarthomeProduct"));//对应接口中的操作类型
		params.add(new BasicNameValuePair("productid", productId));
		// Both requests post to the same action and share personResponseHandler, so their replies
		// are parsed the same way; only operateType differs.
		httpPostAsync(ActionConfigs.BASIC_DATA, params, personResponseHandler); //异步获取网络数据
	}
	
	/**
	 * 该方法在上下文中的作用：联网获取个人网购
	 */
	private void getPersonProduct(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getNewPersonProduct")); //操作类型参数。
		params.add(new BasicNameValuePair("productid", productId));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, personResponseHandler); //异步获取网络数据
	}
	
	/**
	 * Shared by both requests: it shows a progress dialog while loading, appends the parsed rows
	 * to list and applies the selection rules.
	 */
	private AsyncHttpResponseHandler personResponseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Anything other than status 200 with a non-empty body leaves the list unchanged; a
			// JSON error is only printed.
			if (statusCode == 200) {
				if(null!=responseBody&&responseBody.length>0 ){
					MyLog.i("hxj"+new String(responseBody));
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						
						if (JsonUtils.isExistObj(obj, "rows")) {
							JSONArray array = obj.optJSONArray("rows");
							for (int i = 0; i < array.length(); i++) {
								MaterialItem item = new MaterialItem(array.optJSONObject(i));
								// Every row is stamped with balance 0, position 1001 and quantity
								// 1 before it is shown.
								item.setBalance("0");
								item.setPosition("1001");
								item.setQuantity("1");//添加默认的参数
								//首次进入时默认选中方案为1或3的配置，再次进入时只选中保存过的
								if(null==selectedFlagList&&("1".equals(item.getScheme())||"3".equals(item.getScheme()))){
									item.setSelected(true);
								}
								list.add(item);
							}
							//判断是否存在已经预先设置的配置
							if(null!=selectedFlagList&&selectedFlagList.size()>0){
								for(int i=0;i<selectedFlagList.size();i++){
									// A saved position past the rows now returned has no row to select.
									if(selectedFlagList.get(i)<list.size()){
										((MaterialItem)list.get(selectedFlagList.get(i))).setSelected(true);
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	  
				}
			}
		
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			// The failure prompt and the dialog calls are skipped once the activity is finishing,
			// because it no longer has a window to show them on.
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
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleRightImg: //确定
					// filterItems must run before the extras are built, because it refreshes
					// selectedItems and selectedFlagList from the rows' current selected flags.
					filterItems();
					Intent intent = new Intent();
					intent.putExtra("selectedItems", (Serializable) selectedItems);
					// After filterItems this is never null. With nothing selected it is an empty
					// list, and if the caller passes that back, the next visit treats it as a
					// saved selection and skips the scheme 1 or 3 defaults.
					intent.putExtra("selectedFlagList",(Serializable)selectedFlagList); //已经选择过的套餐的位置集合
					setResult(RESULT_OK, intent);
					finish();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 该方法在上下文中的作用：遍历出每个配置对应的那项套餐
	 */
	private void filterItems(){
		if(selectedItems.size()>0){ //去掉之前选择的
			selectedItems.clear();
		}
		
		// On a first entry the Intent may carry no list, so one is created here before positions
		// are collected.
		if(null==selectedFlagList){
			selectedFlagList=new ArrayList<Integer>();
		}
		
		if(selectedFlagList.size()>0){ //去掉之前选择的
			selectedFlagList.clear();
		}
		
		// Positions are recorded in list order. For example, if rows 0 and 2 are selected, the
		// result is items [row0, row2] and positions [0, 2].
		for(int i=0;i<list.size();i++){
			MaterialItem item=(MaterialItem)list.get(i);
			if(item.isSelected()){
				selectedItems.add(item);
				selectedFlagList.add(i); //把被选择的套餐位置保存下来
			}
		}		
	}
}
