/*
 * Shows the detail of a renovation order: city and area, house area, start time, total price, and
 * lists of main materials, configurable items and smart-home items. With enterFlag 0, every value
 * and list arrives as an intent extra, and the button posts them with the price figures as a
 * saveNewMaterial request. With enterFlag 1, the screen first fetches the part map, then the saved
 * material info for orderid, and parseData fills the same fields and views. initData must run
 * before initView, and the submit handler finishes with RESULT_OK when the server answers code 1.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.SharedMothed;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.custom.MyListView;
import com.elnevex.hxj.view.my.fitmentorder.adapter.MaterialDetailAdapter;
import com.elnevex.hxj.view.my.fitmentorder.adapter.MaterialDetailPersonAdapter;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.model.PositionItem;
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
 * 装修订单详情界面
 *
 */
public class FitmentOrderDetailActivity extends BaseActivity
{
	private LinearLayout rootLayout,personLayout,smartHomeLayout;
	private RelativeLayout selectedSpaceRtLayout;
	private TextView cityAreaText,houseAreaText,personDescText,
									priceTotalValueText,startTimeValueText;
	private MyListView materialListView;
	private ListView personListView,smartHomeListView;
	private Button confirmProjectBtn;
	/**
	 * startTime comes from the time extra or from workstarttime in parseData, and is sent as
	 * plantime. productid is used only by submitData.
	 */
	private String city,area,orderid,productid,startTime;
	/**
	 * These are read from extras only in the material path. In the order path parseData updates
	 * only totalPrices, so the rest stay 0.0.
	 */
	private double houseArea,totalPrices,productPrice,taxes,
											 taxesrate,otherTotal,personProductAmount,comboExternal;
	//进入详情页的标志位,0从材料详情,1从订单阶段
	private int enterFlag;
	/**
	 * Filled from the positions extra or rebuilt by responsePartHandler. The same list object is
	 * handed to both person adapters and to the position dialog.
	 */
	private List<PositionItem> positionList;
	private List<MaterialItem> materialList;
	/**
	 * Declared with BaseItem elements, but parseData stores MaterialItem objects and the joint
	 * methods cast every element back to MaterialItem.
	 */
	private List<BaseItem> inddtList,smartHomeList;
	/**
	 * Values of enterFlag. MATERIAL_ENTER is also the default, so an intent without enterFlag
	 * takes the extras path.
	 */
	private static final int MATERIAL_ENTER = 0 ;
	private static final int ORDER_ENTER = 1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fitment_order_detail_activity);
		
		// Order matters because initView reads enterFlag, the prices and the lists set here. In
		// the order path initData only starts an asynchronous request, so initView first draws a
		// zero total and no start time, and parseData redraws them later.
		initData();
		initView();
	}
	
	private void initData() 
	{
		enterFlag = getIntent().getIntExtra("enterFlag", MATERIAL_ENTER);
		houseArea = getIntent().getDoubleExtra("houseArea", 0.0);
		city = getIntent().getStringExtra("city");
		area = getIntent().getStringExtra("area");
		orderid = getIntent().getStringExtra("orderid");
		productid = getIntent().getStringExtra("productid");
		//从材料详情进入
		if (enterFlag == MATERIAL_ENTER)
		{
			startTime = getIntent().getStringExtra("time");
			totalPrices = getIntent().getDoubleExtra("totalPrices", 0.0);
			comboExternal = getIntent().getDoubleExtra("comboExternal", 0.0);
			productPrice = getIntent().getDoubleExtra("productPrice", 0.0);
			taxes = getIntent().getDoubleExtra("taxes", 0.0);
			taxesrate = getIntent().getDoubleExtra("taxesrate", 0.0);
			otherTotal = getIntent().getDoubleExtra("otherTotal", 0.0);
			personProductAmount = getIntent().getDoubleExtra("personProductAmount", 0.0);
			//获取主材、可配置、智能家居及部位数据
			materialList = (List<MaterialItem>)getIntent().getSerializableExtra("material");
			inddtList = (List<BaseItem>)getIntent().getSerializableExtra("indd");
			smartHomeList = (List<BaseItem>)getIntent().getSerializableExtra("smartHome");
			positionList = (List<PositionItem>)getIntent().getSerializableExtra("positions");
		}else {
			//获取可配置部位数据
			getPositionData();
		}
		
	}

	private void initView()
	{
		initTitle(getResources().getString(R.string.order_detail));
		rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
		cityAreaText = (TextView)findViewById(R.id.cityAreaText);
		houseAreaText = (TextView)findViewById(R.id.houseAreaText);
		selectedSpaceRtLayout = (RelativeLayout)findViewById(R.id.selectedSpaceRtLayout);
		personLayout = (LinearLayout)findViewById(R.id.personLayout);
		smartHomeLayout = (LinearLayout)findViewById(R.id.smartHomeLayout);
		personDescText = (TextView)findViewById(R.id.personDescText);
		startTimeValueText = (TextView)findViewById(R.id.startTimeValueText);
		priceTotalValueText = (TextView)findViewById(R.id.priceTotalValueText);
		materialListView = (MyListView)findViewById(R.id.materialListView);
		personListView = (ListView)findViewById(R.id.personListView);
		smartHomeListView = (ListView)findViewById(R.id.smartHomeListView);
		confirmProjectBtn = (Button)findViewById(R.id.confirmProjectBtn);//确认方案/下载装修合同
		confirmProjectBtn.setOnClickListener(listener);
		selectedSpaceRtLayout.setOnClickListener(listener);
		
		cityAreaText.setText(city + area);//显示城市地址
		priceTotalValueText.setText(MathFormat.formatMicrometer(totalPrices) 
												+ getStringById(R.string.amount_unit));//合计价格
		startTimeValueText.setText(startTime);
		houseAreaText.setText(MathFormat.formatDouble(houseArea) + getStringById(R.string.area_unit));
		//初始化主材数据
		if (enterFlag == MATERIAL_ENTER)
		{
			// In the material path the adapters take the lists from the extras as they are; no
			// request is made.
			materialListView.setAdapter(new MaterialDetailAdapter(FitmentOrderDetailActivity.this, materialList,rootLayout));
			//填充商品数据
			personListView.setAdapter(new MaterialDetailPersonAdapter(this, inddtList, rootLayout,positionList));
			smartHomeListView.setAdapter(new MaterialDetailPersonAdapter(this, smartHomeList, rootLayout,positionList));
			// The heights are set after the adapters, since SharedMothed is given the ListView
			// with its adapter attached. parseData repeats the same order after every refill.
			SharedMothed.setListViewHeightBasedOnChildren(personListView);
			SharedMothed.setListViewHeightBasedOnChildren(smartHomeListView);
			showPersonalDesc();
		}else {
			// The position picker is hidden and the button relabelled. onClick compares this label
			// to choose the action, so the button never submits in this path.
			selectedSpaceRtLayout.setVisibility(View.GONE);
			confirmProjectBtn.setText(getStringById(R.string.download_contract));
		}
	}
	
	private void showPersonalDesc() 
    {
    	// Each section hides when its list is empty, and the shared description hides only when
    	// both are. For example, one configurable item and no smart-home items shows personLayout
    	// and personDescText but hides smartHomeLayout. Both lists must be non-null.
    	if(inddtList.size() == 0)
    	{
    		personLayout.setVisibility(View.GONE);
    	}else {
    		personLayout.setVisibility(View.VISIBLE);
    	}
    	
    	if(smartHomeList.size() == 0)
    	{
    		smartHomeLayout.setVisibility(View.GONE);
    	}else {
    		smartHomeLayout.setVisibility(View.VISIBLE);
    	}
    	
    	if(inddtList.size() == 0 && smartHomeList.size() == 0)
    	{
    		personDescText.setVisibility(View.GONE);
    	}else {
    		personDescText.setVisibility(View.VISIBLE);
    	}
    }
	
	/***
     * 获取部位组的一些数据
     */
    private void getPositionData()
    {
    	// First step of the order path. The part-map request runs without a progress dialog, and
    	// getMaterialInfo is called only from its success handler, so the material request always
    	// follows it.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "getPartMap"));
        httpPostAsync(ActionConfigs.BASIC_DATA, params, responsePartHandler);
    }
    
    /**
     * 获取部位Http回调处理
     */
    private AsyncHttpResponseHandler responsePartHandler = new AsyncHttpResponseHandler()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            // A non-200 status or an empty body is dropped silently: no message and no follow-up
            // request.
            if(statusCode == 200 && null != responseBody && responseBody.length > 0)
            {
            	MyLog.i("hxj---部位---" + new String(responseBody));
            	try
                {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtils.isExistObj(obj,"data");
                    if(JsonUtils.isExistObj(obj,"rows"))
                	{
                    	JSONArray array = obj.getJSONArray("rows");
                    	// The list is reused and cleared rather than appended to, so a repeated
                    	// answer replaces the old parts instead of doubling them.
                    	if(positionList == null)
                    	{
                    		positionList = new ArrayList<PositionItem>();
                    	}
                    	if(positionList.size() > 0)
                    	{
                    		positionList.clear();
                    	}
                    	// With an empty rows array getMaterialInfo is never called, so the lists
                    	// stay unset and the screen keeps its initial values.
                    	if(array.length() > 0)
                        {
                             for(int i = 0; i < array.length();i++)
                             {
                            	 PositionItem positionItem = new PositionItem(array.optJSONObject(i));
                            	 // 详情里面不显示其他人员
                            	 if (!positionItem.getName().equals(getStringById(R.string.other_person))) 
                            	 {
                            		 // The test uses the row index i from the server array, not
                            		 // the position in positionList. Skipping the other-person row
                            		 // therefore shifts nothing: if row 3 were that row, rows 4 to
                            		 // 7 would still be preselected.
                            		 if(i == 1 || i == 2 || i == 4 || i == 5 || i == 6 || i == 7)
                         			{
                         				positionItem.setSelected(true);
                         			}
									positionList.add(positionItem);
                            	 }
                             }

							// 获取数据后再次获取主材已选数据
							getMaterialInfo();
                         }
                	}

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
        {
            MyLog.i("hxj", getStringById(R.string.get_data_failure));
            // Once the activity is finishing, httpFail is skipped, so a late failure shows
            // nothing.
            if(!isFinishing())
            {
                httpFail(mContext);
            }
        }
    };
	/**
	 * 获取主材data
	 */
    private void getMaterialInfo()
    {
    	// Sends the stored token with orderid. Unlike the part-map request, its handler wraps the
    	// call in a progress dialog through onStart and onFinish.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "getNewMaterialInfo"));
        params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
        params.add(new BasicNameValuePair("orderid", orderid));
        httpPostAsync(ActionConfigs.ORDER, params, materialInfoResponseHandler);
    }
    
    //获得主材返回数据处理
    private AsyncHttpResponseHandler materialInfoResponseHandler = new AsyncHttpResponseHandler()
    {
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    	{
    		if(statusCode == 200 && null != responseBody && responseBody.length > 0)
            {
    			MyLog.i("hxj" + new String(responseBody));
    			// The raw body is logged and also written to orderDetail.txt through writeLog,
    			// before any parsing.
    			writeLog("orderDetail.txt", new String(responseBody));
    			try 
    			{
    				JSONObject obj = new JSONObject(new String(responseBody));
    				// Only a data object is parsed. A body without it leaves lists and views
    				// untouched.
    				if (JsonUtils.isExistObj(obj, "data")) 
					{
						JSONObject dataObj = obj.getJSONObject("data");
						
						parseData(dataObj);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
    			Throwable e) 
    	{
    		MyLog.i("hxj", getStringById(R.string.get_data_failure));
            if(!isFinishing())
            {
                httpFail(mContext);
            }
    	}
    	
    	@Override
		public void onStart() 
		{
    		// Both dialog calls are guarded by isFinishing, so a response arriving after the user
    		// left does not touch the dialog.
    		if(!isFinishing())
			{
				startProgressDialog(mContext, getResources().getString(
						R.string.get_data));
			}
		}
     	
		@Override
		public void onFinish() 
		{
			if(!isFinishing())
			{
				stopProgressDialog(mContext);
			}
			MyLog.i("hxj",getStringById(R.string.get_data_finish));
		}
    };
    
    /**
     * Rebuilds materialList, inddtList and smartHomeList from the data object, then redraws every
     * view. Items built here get only the fields read below. This path sets no balance, valuation
     * way, detailid or cfgid on them.
     */
    private void parseData(JSONObject obj)
    {
    	try
        {
			// A missing list key reads as an empty array. Text that is not an array makes the
			// JSONArray constructor throw, and later lists, totalPrices and startTime then keep
			// their previous values.
			JSONArray materialArray = new JSONArray(obj.optString("materialList", "[]"));
			// Each list is created on first use and cleared otherwise, so a second parse replaces
			// its contents.
			if (materialList == null) 
			{
				materialList = new ArrayList<MaterialItem>();
			}else {
				materialList.clear();
			}
			
			for (int i = 0; i < materialArray.length(); i++) 
			{
				// optJSONObject returns null for an element that is not an object. The optString
				// calls after it would then throw a NullPointerException, which the JSONException
				// catch does not handle.
				JSONObject materialObj = materialArray.optJSONObject(i);
				MaterialItem item = new MaterialItem();
				
				item.setMatername(materialObj.optString("matername"));
				item.setPosition(materialObj.optString("position"));
				item.setProductmodel(materialObj.optString("productmodel"));
				item.setFactorymodel(materialObj.optString("factorymodel"));
				item.setParameter(materialObj.optString("parameter"));
				item.setUnitprice(materialObj.optString("unitprice"));
				item.setUnitname(materialObj.optString("unitname"));
				item.setQuantity(materialObj.optString("quantity"));
				item.setImageUrl(materialObj.optString("imageurl"));
				
				materialList.add(item);
			}
			
			// 解析可配置JSON数据
			JSONArray personaArray = new JSONArray(obj.optString("personalList", "[]"));
			
			if (inddtList == null)
			{
				inddtList = new ArrayList<>();
			}else {
				inddtList.clear();
			}
			
			if (personaArray != null && personaArray.length() > 0)
			{
				for (int i = 0; i < personaArray.length(); i++) 
				{
					JSONObject personalobj = personaArray.optJSONObject(i);
					MaterialItem item = new MaterialItem();
					
					item.setMatername(personalobj.optString("matername"));
					item.setPosition(personalobj.optString("position"));
					item.setProductmodel(personalobj.optString("productmodel"));
					item.setFactorymodel(personalobj.optString("factorymodel"));
					item.setParameter(personalobj.optString("parameter"));
					item.setUnitprice(personalobj.optString("unitprice"));
					item.setUnitname(personalobj.optString("unitname"));
					item.setQuantity(personalobj.optString("quantity"));
					item.setRemark(personalobj.optString("description"));
					item.setImageUrl(personalobj.optString("imageurl"));
					
					inddtList.add(item);
				}
			}
			
			JSONArray smartHomeArray = new JSONArray(obj.optString("smartHomeList", "[]"));

			if (smartHomeList == null)
			{
				smartHomeList = new ArrayList<>();
			}else {
				smartHomeList.clear();
			}
			
			if (smartHomeArray != null && smartHomeArray.length() > 0)
			{
				for (int i = 0; i < smartHomeArray.length(); i++) 
				{
					JSONObject smartHomeObj = smartHomeArray.optJSONObject(i);
					MaterialItem item = new MaterialItem();

					item.setMatername(smartHomeObj.optString("matername"));
					item.setPosition(smartHomeObj.optString("position"));
					item.setProductmodel(smartHomeObj.optString("productmodel"));
					item.setFactorymodel(smartHomeObj.optString("factorymodel"));
					item.setParameter(smartHomeObj.optString("parameter"));
					item.setUnitprice(smartHomeObj.optString("unitprice"));
					item.setUnitname(smartHomeObj.optString("unitname"));
					item.setQuantity(smartHomeObj.optString("quantity"));
					item.setRemark(smartHomeObj.optString("description"));
					item.setImageUrl(smartHomeObj.optString("imageurl"));

					smartHomeList.add(item);
				}
			}

			// optDouble gives NaN when contractamount is missing or not numeric. optString gives
			// an empty string for a missing workstarttime.
			totalPrices = obj.optDouble("contractamount");
			startTime = obj.optString("workstarttime");

		} catch (JSONException e) 
        {
			e.printStackTrace();
		}
        
        // The views are refreshed even after a JSONException, so they show whatever the lists held
        // when parsing stopped. New adapters are built each time rather than reusing the old ones.
        materialListView.setAdapter(new MaterialDetailAdapter(FitmentOrderDetailActivity.this, materialList,rootLayout));
		//填充商品数据
		personListView.setAdapter(new MaterialDetailPersonAdapter(this, inddtList, rootLayout,positionList));
		SharedMothed.setListViewHeightBasedOnChildren(personListView);

		smartHomeListView.setAdapter(new MaterialDetailPersonAdapter(this, smartHomeList, rootLayout,positionList));
		SharedMothed.setListViewHeightBasedOnChildren(smartHomeListView);

		showPersonalDesc();
        
		priceTotalValueText.setText(MathFormat.formatMicrometer(totalPrices)
				+ getStringById(R.string.amount_unit));// 合计价格
		startTimeValueText.setText(startTime);
    }
    
    private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.selectedSpaceRtLayout:
				showSelectedPositionDialog();
				break;
				
			case R.id.confirmProjectBtn://确认方案,提交总价数据
				// The label, not enterFlag, picks the action: the download-contract label only
				// shows a notice, and any other label submits.
				String btnText = confirmProjectBtn.getText().toString();
				if (btnText.equals(getStringById(R.string.download_contract))) {
					showToast(mContext, "功能暂未开放");
				}else {
					
					submitData();
					// The button stays disabled until responseHandler.onFinish turns it back on,
					// so a second tap cannot post the same request again.
					confirmProjectBtn.setEnabled(false);
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
     * 提交方案,主材总价
     */
    private void submitData()
    {
    	// Builds the saveNewMaterial request from the fields set in initData. Only the material
    	// path gets here, so productid, the prices and the lists all come from the intent.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "saveNewMaterial"));
        params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
        params.add(new BasicNameValuePair("orderid", orderid));
        params.add(new BasicNameValuePair("productid", productid));
        params.add(new BasicNameValuePair("plantime", startTime));
        
        String detailMaterial = jointMaterial().toString();
        params.add(new BasicNameValuePair("materials", detailMaterial));
        
        JSONArray personJsonArray = jointPersonProduct();
        // The joint methods return null for empty lists, so personas and smarthome are left out
        // rather than sent as empty arrays.
        if (personJsonArray != null) 
        {
        	params.add(new BasicNameValuePair("personas", personJsonArray.toString()));
		}
        
        JSONArray smartHomeJsonArray = jointSmartHomeProduct();
        if (smartHomeJsonArray != null)
        {
        	params.add(new BasicNameValuePair("smarthome", smartHomeJsonArray.toString()));
		}
        // 可配置总价
        params.add(new BasicNameValuePair("personproducttotal", String.valueOf(personProductAmount)));
        // 主材(系统默认)
        params.add(new BasicNameValuePair("extratotal", String.valueOf(comboExternal - otherTotal)));
        // 合计价格
        params.add(new BasicNameValuePair("contractamount", String.valueOf(totalPrices)));
        // 套餐价格
        params.add(new BasicNameValuePair("productprice", String.valueOf(productPrice)));
        // 税费
        params.add(new BasicNameValuePair("taxes", String.valueOf(taxes)));
        // 税率
        params.add(new BasicNameValuePair("taxesrate", String.valueOf(taxesrate)));
        // 其它
        params.add(new BasicNameValuePair("othertotal", String.valueOf(otherTotal)));
        
        // extratotal was sent as comboExternal minus otherTotal; for example 5000.0 and 800.0 give
        // "4200.0". Every figure goes through String.valueOf, so whole amounts still carry ".0".
        httpPostAsync(ActionConfigs.ORDER, params, responseHandler);
    }
    
    /**
     * 请求处理
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
    {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
        	MyLog.i("hxj", "statusCode=" + statusCode);
            if(statusCode == 200 && null != responseBody && responseBody.length > 0)
            {
                MyLog.i("hxj" + new String(responseBody));
                try
                {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if(JsonUtils.isExistObj(obj, "code"))
                    {
                    	// The dialog is stopped as soon as a code is present, and onFinish stops
                    	// it again. With no code key, the user sees no message at all.
                    	stopProgressDialog(mContext);
                    	// Code 1 returns RESULT_OK and closes the screen. Code 0 shows the
                    	// server's msg after the failure text. Any other code shows the generic
                    	// exception text.
                    	if (obj.optInt("code") == 1)
                    	{
                    		MyLog.i("hxj",getStringById(R.string.success));
                            showToast(mContext, getStringById(R.string.submit_success));
                            setResult(RESULT_OK);
                            finish();
                    	} else if (obj.optInt("code") == 0) 
                    	{
                    		MyLog.i("hxj",getStringById(R.string.failure));
                        	showToast(mContext, getStringById(R.string.submit_failure) + ":" + obj.optString("msg"));
                        }else{
                    		MyLog.i("hxj",getStringById(R.string.exception));
                			showToast(mContext,getStringById(R.string.exception));
                		}
                    }

                    if(JsonUtils.isExistObj(obj,"msg"))
                	{
                		 MyLog.i("hxj", obj.optString("msg"));
                	}
                    
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
        {
            MyLog.i("hxj", getStringById(R.string.get_data_failure));
            if(!isFinishing())
            {
                httpFail(mContext);
            }
        }

		@Override
		public void onStart() 
		{
			if(!isFinishing())
			{
				startProgressDialog(mContext, getResources().getString(
						R.string.get_data));
			}
		}

		@Override
		public void onFinish()
		{
			if(!isFinishing())
			{
				stopProgressDialog(mContext);
			}
			// Re-enabling happens on every outcome, including success, where finish has already
			// been called.
			confirmProjectBtn.setEnabled(true);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
    };
    
    /** 
     * 拼接主材 
     */  
    private JSONArray jointMaterial()
    {
    	// Serializes materialList for the materials parameter. For ways 1 and 2, getBalance must
    	// parse as a double: a NumberFormatException is not caught here. A JSONException makes the
    	// method return null instead of a partial array.
    	JSONArray array = new JSONArray();
        try
    	{
    		for (int i = 0; i < materialList.size(); i++) 
    		{
    			MaterialItem item = materialList.get(i);
    			JSONObject obj  = new JSONObject();
    			
    			obj.put("position", item.getPosition());
    			obj.put("matername", item.getMatername());
    			obj.put("productmodel", item.getProductmodel());
    			obj.put("factorymodel", item.getFactorymodel());
    			obj.put("parameter", item.getParameter());
    			obj.put("unitname", item.getUnitname());
    			obj.put("quantity", item.getQuantity());
    			obj.put("unitprice", item.getUnitprice());
    			obj.put("price", item.getPrice());
    			obj.put("valuationway", item.getValuationway());
    			// Main materials take producttype from getNumber, while configurable and
    			// smart-home items are fixed to "3" and "4".
    			obj.put("producttype", item.getNumber());
    			double extratotal;
				// As on the selection screen: when valuationway is "1", the balance is multiplied
				// by houseArea; with "2" it is the balance of the set; any other way adds nothing.
				// For example, a balance of 20 with houseArea 90 gives 1800.0, and with way "2" 20.0.
				if ("1".equals(item.getValuationway())) 
				{
					extratotal = Double.parseDouble(item.getBalance()) * houseArea;
				}else {
					extratotal = "2".equals(item.getValuationway()) ? Double.parseDouble(item.getBalance()) : 0;
				}
				obj.put("extratotal",String.valueOf(extratotal));
    			obj.put("detailid",item.getDetailid());
    			obj.put("extraprice",item.getBalance());
    			
    			array.put(obj);
			}
    		
    		return array;
    	} catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
		return null;
    }
    
    /**
     * 拼接可配置
     */
    private JSONArray jointPersonProduct()
    {
    	JSONArray array = new JSONArray();
    	try
    	{
    		// An empty list yields null, which tells submitData to leave out personas.
    		if (inddtList.size() == 0) 
    		{
				array = null;
			}else {
				for (int i = 0; i < inddtList.size(); i++) 
	    		{
	    			// The cast needs MaterialItem elements; any other BaseItem in inddtList throws
	    			// ClassCastException.
	    			MaterialItem item = (MaterialItem) inddtList.get(i);
	    			JSONObject obj  = new JSONObject();
	    			
	    			obj.put("position", item.getPosition());
	    			obj.put("matername", item.getMatername());
	    			obj.put("productmodel", item.getProductmodel());
	    			obj.put("factorymodel", item.getFactorymodel());
	    			obj.put("parameter", item.getParameter());
	    			obj.put("unitname", item.getUnitname());
	    			obj.put("quantity", item.getQuantity());
	    			obj.put("unitprice", item.getUnitprice());
	    			obj.put("price", item.getPrice());
	    			obj.put("valuationway", item.getValuationway());
	    			obj.put("producttype", "3");
	    			double extratotal;
					// Unlike main materials, any way other than 1 multiplies the balance by the
					// quantity. Balance 150 with quantity "3" gives 450.0, and way 1 with
					// houseArea 90 gives 13500.0. Both getBalance and getQuantity must parse as
					// numbers.
					if ("1".equals(item.getValuationway())) 
					{
						extratotal = Double.parseDouble(item.getBalance()) * houseArea;
					}else {
						extratotal = Double.parseDouble(item.getBalance()) * Double.parseDouble(item.getQuantity());
					}
					obj.put("extratotal",String.valueOf(extratotal));
	    			obj.put("extraprice",item.getBalance());
	    			obj.put("cfgid",item.getCfgid());
	    			obj.put("description", item.getRemark());
	    			
	    			array.put(obj);
				}
	    		
			}
    		
    		return array;
    	} catch (JSONException e)
    	{
    		e.printStackTrace();
    	}
		return null;
    }

	/**
	 * 拼接智能家居
	 */
	private JSONArray jointSmartHomeProduct()
	{
		JSONArray array = new JSONArray();
		try
		{
			// Mirrors jointPersonProduct: an empty list yields null so submitData leaves out
			// smarthome, and each element must be a MaterialItem.
			if (smartHomeList.size() == 0)
			{
				array = null;
			}else {
				for (int i = 0; i < smartHomeList.size(); i++)
				{
					MaterialItem item = (MaterialItem) smartHomeList.get(i);
					JSONObject obj  = new JSONObject();

					obj.put("position", item.getPosition());
					obj.put("matername", item.getMatername());
					obj.put("productmodel", item.getProductmodel());
					obj.put("factorymodel", item.getFactorymodel());
					obj.put("parameter", item.getParameter());
					obj.put("unitname", item.getUnitname());
					obj.put("quantity", item.getQuantity());
					obj.put("unitprice", item.getUnitprice());
					obj.put("price", item.getPrice());
					obj.put("valuationway", item.getValuationway());
					obj.put("producttype", "4");
					double extratotal;
					// Same arithmetic as for configurable items: balance 40 with quantity "2"
					// gives 80.0, and way 1 with houseArea 90 gives 3600.0.
					if ("1".equals(item.getValuationway()))
					{
						extratotal = Double.parseDouble(item.getBalance()) * houseArea;
					}else {
						extratotal = Double.parseDouble(item.getBalance()) * Double.parseDouble(item.getQuantity());
					}
					obj.put("extratotal",String.valueOf(extratotal));
					obj.put("extraprice",item.getBalance());
					obj.put("cfgid",item.getCfgid());
					obj.put("description", item.getRemark());

					array.put(obj);
				}

			}

			return array;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
    
    /**
	 * 弹出部位选择dialog
	 */
	private void showSelectedPositionDialog() {
		// Opens the position filter on positionList itself. Both buttons only dismiss, and nothing
		// here reads a selection back.
		FilterPositionDialog.Builder builder = new FilterPositionDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.new_warm_prompt));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create(positionList,false).show();
	}
}
