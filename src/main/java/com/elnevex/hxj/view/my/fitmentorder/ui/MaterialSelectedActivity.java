/*
 * Drives a main-material selection screen for a renovation order: it loads decoration positions,
 * then the city's packages, then the chosen package's materials, and keeps a running price made of
 * package cost, material extras, a surcharge, add-on products and tax. The three requests are
 * chained, each started from the previous success handler, because the material handler reads
 * position flags by index and needs a package id. Package taps, the position dialog, adapter
 * callbacks and picker results feed comboUpdate, onPersonProductUpdate or calculateTotalAmount,
 * which share the price fields. Confirming with a valid date passes the whole selection and the
 * figures to the order detail screen, and a confirmed order closes this screen as well.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.DateTimeUtil;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.SharedMothed;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.MyListView;
import com.elnevex.hxj.view.custom.timepick.TimePick;
import com.elnevex.hxj.view.my.fitmentorder.adapter.IndividualityAdapter;
import com.elnevex.hxj.view.my.fitmentorder.adapter.MaterialExpandableListAdapter;
import com.elnevex.hxj.view.my.fitmentorder.model.ComboItem;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialGroupItem;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialPositionItem;
import com.elnevex.hxj.view.my.fitmentorder.model.PositionItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：主材选配
 */
public class MaterialSelectedActivity extends BaseListActivity implements MaterialExpandableListAdapter.OnCallBackUpdate{
	/**
	 * Add-on product rows returned by the personal-package screen; each result replaces the list,
	 * and it stays index-aligned with inddFlagList because deletions remove the same index from
	 * both.
	 */
	private List<BaseItem> inddtList=new ArrayList<BaseItem>();//个性化产品
	/**
	 * Same role as inddtList for the smart-home picker, kept aligned with smartHomeFlagList.
	 */
	private List<BaseItem> smartHomeList=new ArrayList<BaseItem>();//智能家居
	private MyListView individualityListView,smartHomeListView;
	private IndividualityAdapter inddtAdapter,smartHomeAdapter;
	/**
	 * Packages for the city in server order; indices 0 to 2 map to the three package buttons. Rows
	 * are appended on load, not replaced.
	 */
	private List<ComboItem> comboList=new ArrayList<>();
	private Button confirmBtn;
	private String area;
	private String city;//品牌城市    与商品价格挂钩
	private String productid;//商品id
	/**
	 * Per-area package price; overwritten with the first package's price when packages load and
	 * with the tapped package's price in comboSelected.
	 */
	private double comboPrices=666;//套餐的单价 根据不同的城市套餐价格不同
	private double houseArea;//建面
	//全部部位
	private List<MaterialPositionItem> materialPositionList=new ArrayList<MaterialPositionItem>();
	//选中的部位
	private List<MaterialPositionItem> selectedMaterialPositionList=new ArrayList<MaterialPositionItem>();
	/**
	 * Positions from the first request, minus the one named like other_person; each isSelected
	 * flag decides whether the material group at the same index is shown.
	 */
	private List<PositionItem> positionList=new ArrayList<PositionItem>();
	private MaterialExpandableListAdapter expandableListAdapter;
	private ExpandableListView expandableListView;
	private TextView comboOneText,comboTwoText,comboThreeText,dateSelectedText;
	private TextView individualityAmountText,comboAmountText,totalPricesText;
	private TextView addSmartHomeText,addPersonPackageText;
	private TextView buildingAreaText,comboAddAmountText;
	private RelativeLayout selectedTimeRtLayout,selectedPositionRtLayout;
	/**
	 * Request codes for startActivityForResult; the personal and smart-home codes also travel as
	 * enterFlag and come back through onDelecteItem to tell the two lists apart.
	 */
	private static final int CONFIRM_PROJECT=10;
	private static final int SELECTED_PERSONAL_PACKAGE=11;
	private static final int SELECTED_CONFIG=12;
	private static final int SELECTED_SMART_HOME_PACKAGE=13;
	private TextView taxText;//税费
	/**
	 * Fraction applied to the pre-tax total, e.g. 0.06 turns 100000 into 6000 of tax.
	 */
	private double taxRate;//税率
	private double tax=0;//税费
	private double totalPrices;//总费用
	private String orderId;
	/**
	 * Sum of prices over both add-on lists, rebuilt from scratch by onPersonProductUpdate.
	 */
	private double personProductAmount;
	/**
	 * Extra money of the shown material groups plus the applied surcharge otherAmount; rebuilt by
	 * comboUpdate.
	 */
	private double comboExternalAmount;
	private String houseType;
	private List<Integer> inddFlagList;//个性化产品Flag
	private List<Integer>smartHomeFlagList;//智能家居们
	/**
	 * Group and indices saved by onEnterSelectedConfig so the SELECTED_CONFIG result is applied to
	 * the same group.
	 */
	private MaterialGroupItem currentGroupitem;
	private int groupPosition,childPosition;
	/**
	 * otherTotal is the surcharge sent by the server; otherAmount is the part actually charged,
	 * either 0 or otherTotal, as decided in comboUpdate.
	 */
	private double otherTotal,otherAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_selected_activity);
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// A missing houseArea reads as 0, which calculateTotalAmount treats as an unknown area.
		houseArea=getIntent().getDoubleExtra("houseArea",0);
		city=getIntent().getStringExtra("city");
		area=getIntent().getStringExtra("area");
		houseType=getIntent().getStringExtra("houseType");
		orderId=getIntent().getStringExtra("orderid");
		// initView must run first: initData writes to buildingAreaText, and every response handler
		// updates header and footer views.
		initView();
		initData();
		// Starts the request chain: positions, then packages, then materials.
		getPositionData();
	}
	
	private void initView() {
		initTitle(getResources().getString(R.string.material_selected));
		expandableListView=(ExpandableListView) findViewById(R.id.expandableListView);
		// Header and footer are added before setAdapter, which older ListView versions require.
		initHeadView();
		initFooterView();
		
		// The adapter holds selectedMaterialPositionList itself, so the handlers clear and refill
		// that same list and then notify instead of assigning a new one.
		expandableListAdapter=new MaterialExpandableListAdapter(this, selectedMaterialPositionList);
		expandableListView.setAdapter(expandableListAdapter);
		expandableListAdapter.setOnUpdate(this);
	}
	
	private void initData() {
		buildingAreaText.setText(MathFormat.formatDouble(houseArea)+getStringById(R.string.area_unit));
	}
	
	private void initHeadView(){
		View headView=LayoutInflater.from(mContext).inflate(R.layout.material_selected_head_layout, null);
		comboOneText=(TextView) headView.findViewById(R.id.comboOneText);
		comboTwoText=(TextView) headView.findViewById(R.id.comboTwoText);
		comboThreeText=(TextView) headView.findViewById(R.id.comboThreeText);
		dateSelectedText=(TextView) headView.findViewById(R.id.dateSelectedText);
		buildingAreaText=(TextView) headView.findViewById(R.id.buildingAreaText);
		
		selectedTimeRtLayout=(RelativeLayout) headView.findViewById(R.id.selectedTimeRtLayout);
		selectedPositionRtLayout=(RelativeLayout) headView.findViewById(R.id.selectedPositionRtLayout);
		comboOneText.setOnClickListener(listener);
		comboTwoText.setOnClickListener(listener);
		comboThreeText.setOnClickListener(listener);
		selectedTimeRtLayout.setOnClickListener(listener);
		selectedPositionRtLayout.setOnClickListener(listener);
		// The first package starts highlighted, matching the responseComboHandler default of
		// package 0.
		comboOneText.setSelected(true);
		expandableListView.addHeaderView(headView);
	}
	
	private void initFooterView(){
		View footerView=LayoutInflater.from(mContext).inflate(R.layout.material_selected_footer_layout, null);
		individualityListView=(MyListView) footerView.findViewById(R.id.individualityListView);//个性化套餐
		smartHomeListView=(MyListView) footerView.findViewById(R.id.smartHomeListView);//智能家居
		individualityAmountText=(TextView) footerView.findViewById(R.id.individualityAmountText);//个性化金额
		addPersonPackageText=(TextView) footerView.findViewById(R.id.addPersonPackageText);
		addSmartHomeText=(TextView) footerView.findViewById(R.id.addSmartHomeText);
		comboAmountText=(TextView) footerView.findViewById(R.id.comboAmountText);
		comboAddAmountText=(TextView) footerView.findViewById(R.id.comboAddAmountText);
		confirmBtn=(Button) footerView.findViewById(R.id.confirmBtn);
		taxText=(TextView) footerView.findViewById(R.id.taxText);
		totalPricesText=(TextView) footerView.findViewById(R.id.totalPricesText);
		
		addPersonPackageText.setOnClickListener(listener);
		addSmartHomeText.setOnClickListener(listener);
		confirmBtn.setOnClickListener(listener);
		expandableListView.addFooterView(footerView);
	}
	/**
	 * Rebuilds positionList, preselects a fixed set of positions, and only then asks for packages,
	 * so the material step can read the flags.
	 */
	private AsyncHttpResponseHandler responsePartHandler=new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode==200) {
				if (responseBody!=null&&responseBody.length>0) {
					MyLog.i("hxj---部位---"+new String(responseBody));
					try {
						JSONObject obj=new JSONObject(new String(responseBody));
						JsonUtils.isExistObj(obj, "data");
						if (JsonUtils.isExistObj(obj, "rows")) {
							JSONArray array=obj.getJSONArray("rows");
							if (JsonUtils.isExistObj(obj, "total")) {
								// total is inherited from BaseListActivity.
								total=obj.getInt("total");
							}
							if(positionList.size()>0) positionList.clear();
							if (array.length()>0) {
								for (int i = 0; i < array.length(); i++) {
									PositionItem positionItem=new PositionItem(array.optJSONObject(i));
									//不显示其他
									if (!positionItem.getName().equals(getStringById(R.string.other_person))) {
										//添加默认选中的部位
										if (i==1||i==2||i==4||i==5||i==6||i==7||i==11||i==12) {
											// The indices count entries in the server array, so a
											// skipped other_person entry still takes up an index;
											// e.g. the third entry (i=2) starts selected.
											positionItem.setSelected(true);
										}
										positionList.add(positionItem);
									}
								}
								// Packages are requested only when at least one position arrived;
								// with an empty array the chain stops here and no materials load.
								getComboDataByCity(); // 获取套餐数据
							}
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
			// The isFinishing guard keeps UI from being shown on a closing activity.
			if(!isFinishing()) httpFail(mContext);
		}
	};
	private void getPositionData(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getPartMap"));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, responsePartHandler);
	}
	
	/**
	 * 获取套餐数据
	 */
	private void getComboDataByCity(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getProductListByCity"));
		// Prices depend on the city, so the city from the launching intent selects which packages
		// come back.
		params.add(new BasicNameValuePair("cityName", city));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, responseComboHandler);
	}
	private AsyncHttpResponseHandler responseComboHandler=new AsyncHttpResponseHandler(){
		@Override
		public void onStart() {
			if(!isFinishing()) startProgressDialog(mContext, getResources().getString(R.string.get_data));
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode==200) {
				if (responseBody!=null&&responseBody.length>0) {
					MyLog.i("hxj"+new String(responseBody));
					try {
						JSONObject obj=new JSONObject(new String(responseBody));
						if (JsonUtils.isExistObj(obj, "data")) {
							JSONObject dataObj=obj.optJSONObject("data");
							// fixvalue becomes taxRate and othertotal becomes the surcharge; both
							// arrive as strings and are parsed.
							taxRate=Double.parseDouble(dataObj.optString("fixvalue"));
							otherTotal=Double.parseDouble(dataObj.optString("othertotal"));	//附加费
						}
						if (JsonUtils.isExistObj(obj, "rows")) {
							JSONArray array=obj.getJSONArray("rows");
							for (int i = 0; i < array.length(); i++){
								comboList.add(new ComboItem(array.optJSONObject(i)));
							}
							stopProgressDialog(mContext);
							if (comboList.size()>0) {
								showCombo();
								// Package 0 becomes the default: its id drives the material
								// request and its price the first totals.
								productid=comboList.get(0).getId();
								//获取商品套餐
								getNewProductData(productid);
								//套餐单价
								comboPrices=comboList.get(0).getPrice();
								// Initial figures cover package price and tax only; e.g. 800 per
								// unit at area 100 gives 80000, with taxRate 0.05 tax is 4000 and
								// the shown total 84000. Extras and add-ons join later when
								// comboUpdate runs after the materials load.
								totalPrices=comboPrices*houseArea;
								tax=totalPrices*taxRate;
								comboAmountText.setText(MathFormat.formatMicrometer(totalPrices)+getStringById(R.string.amount_unit));
								// Tax is added only after comboAmountText has shown the pre-tax
								// package amount.
								totalPrices=totalPrices+tax;
								taxText.setText(MathFormat.formatMicrometer(tax)+getStringById(R.string.amount_unit));//税费
								totalPricesText.setText(MathFormat.formatMicrometer(totalPrices)+getStringById(R.string.amount_unit));//合计费用
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public void onFinish() {
			if(!isFinishing()) stopProgressDialog(mContext);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if(!isFinishing()) httpFail(mContext);
		}
	};
	
	/**
	 * Shows one button per package, up to three; packages beyond the third get no button. Prices
	 * are cast to int, so 799.9 shows as 799.
	 */
	private void showCombo(){
		comboOneText.setVisibility(View.VISIBLE);
		comboTwoText.setVisibility(View.VISIBLE);
		comboThreeText.setVisibility(View.VISIBLE);
		if(comboList.size()==1){
			comboOneText.setText((int)comboList.get(0).getPrice()+getStringById(R.string.combo_unit));
			comboTwoText.setVisibility(View.GONE);
			comboThreeText.setVisibility(View.GONE);
		}
		if(comboList.size()==2){
			comboOneText.setText((int)comboList.get(0).getPrice()+getStringById(R.string.combo_unit));
			comboTwoText.setText((int)comboList.get(1).getPrice()+getStringById(R.string.combo_unit));
			comboThreeText.setVisibility(View.GONE);
		}
		if(comboList.size()>2){
			comboOneText.setText((int)comboList.get(0).getPrice()+getStringById(R.string.combo_unit));
			comboTwoText.setText((int)comboList.get(1).getPrice()+getStringById(R.string.combo_unit));
			comboThreeText.setText((int)comboList.get(2).getPrice()+getStringById(R.string.combo_unit));
		}
	}
	/**
	 * Handles the materials of the current productid: rebuilds all position groups and re-derives
	 * the shown subset from positionList flags.
	 */
	private AsyncHttpResponseHandler responseHandler=new AsyncHttpResponseHandler(){
		
		@Override
		public void onStart() {
			if(!isFinishing()) startProgressDialog(mContext, getResources().getString(R.string.get_data));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (statusCode==200) {
				if (responseBody!=null&&responseBody.length>0) {
					MyLog.i("hxj"+new String(responseBody));
					try {
						JSONObject obj=new JSONObject(new String(responseBody));
						
						if (JsonUtils.isExistObj(obj, "rows")) {
							JSONArray array=obj.getJSONArray("rows");
							if (JsonUtils.isExistObj(obj, "total")) {
								total=obj.getInt("total");
							}
							// Both lists are emptied in place because the adapter holds
							// selectedMaterialPositionList.
							if(materialPositionList.size()>0) materialPositionList.clear();
							selectedMaterialPositionList.clear();
							for (int i = 0; i < array.length(); i++) {
								String position=array.optJSONObject(i).optString("position");
								MaterialPositionItem groupItem=new MaterialPositionItem();
								groupItem.setPosition(position);
								// types is read through optString and parsed again into a
								// JSONArray of material groups.
								JSONArray materialArray=new JSONArray(array.optJSONObject(i).optString("types"));
								for (int j = 0; j < materialArray.length(); j++) {
									// Each group is tagged with its position name.
									groupItem.getMaterialGroupItems().add(new MaterialGroupItem(materialArray.optJSONObject(j),position));
								}
								materialPositionList.add(groupItem);
								// Groups pair with positionList by the index i, so material rows
								// must come in the same order as the position rows.
								if (positionList.get(i).isSelected()){
									selectedMaterialPositionList.add(groupItem);
								}
							}
							
							expandableListAdapter.notifyDataSetChanged();
							// Recomputes extras and totals now that the groups exist.
							comboUpdate();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onFinish() {
			if(!isFinishing()) stopProgressDialog(mContext);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if(!isFinishing()) httpFail(mContext);
		}
	};
	
	/**
	 * 按商品id获取套餐主材数据
	 */
	private void getNewProductData(String id){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getNewPackageProductList"));
		// Only this request carries the user token from UserPrefs.
		params.add(new BasicNameValuePair("token",UserPrefs.getToken()));
		params.add(new BasicNameValuePair("productid", id));
		httpPostAsync(ActionConfigs.BASIC_DATA, params, responseHandler);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			switch (v.getId()){
			case R.id.addPersonPackageText:
				Intent personalIntent=new Intent(MaterialSelectedActivity.this,PersonalPackageActivity.class);
				personalIntent.putExtra("productId",productid);
				// Flags from the last result are sent back to the picker; on the first visit none
				// are sent.
				if(null != inddFlagList){
					personalIntent.putExtra("selectedFlagList", (Serializable)inddFlagList);
				}
				// enterFlag tells PersonalPackageActivity which of the two lists it serves; the
				// same value is used as the request code.
				personalIntent.putExtra("enterFlag", SELECTED_PERSONAL_PACKAGE);
				startActivityForResult(personalIntent,SELECTED_PERSONAL_PACKAGE);
				break;
			case R.id.addSmartHomeText:
				Intent smartHomeIntent=new Intent(MaterialSelectedActivity.this,PersonalPackageActivity.class);
				smartHomeIntent.putExtra("productId",productid);
				if(null != smartHomeFlagList){
					smartHomeIntent.putExtra("selectedFlagList", (Serializable)smartHomeFlagList);
				}
				smartHomeIntent.putExtra("enterFlag", SELECTED_SMART_HOME_PACKAGE);
				startActivityForResult(smartHomeIntent,SELECTED_SMART_HOME_PACKAGE);
				break;
			case R.id.selectedTimeRtLayout://上门安装时间
				showDatePicker();
				break;
			case R.id.comboOneText:
				comboSelected(0);
				break;
			case R.id.comboTwoText:
				comboSelected(1);
				break;
			case R.id.comboThreeText:
				comboSelected(2);
				break;
			case R.id.selectedPositionRtLayout://修改部位
				showSelectedPositionDialog();
				break;
			case R.id.confirmBtn://确认提交并修改你的订单
				Intent intent=new Intent(MaterialSelectedActivity.this,FitmentOrderDetailActivity.class);
				String time =dateSelectedText.getText().toString();
				// Text still equal to the selected_time prompt, or emptied after a rejected date,
				// counts as no date and blocks submission.
				if(time.equals(getStringById(R.string.selected_time))||StringUtil.isEmpty(time)){
					showToast(mContext,getStringById(R.string.selected_time));
				}else{
					intent.putExtra("time", dateSelectedText.getText().toString());
					intent.putExtra("houseArea",houseArea);
					intent.putExtra("city",city);
					intent.putExtra("area",area);
					intent.putExtra("orderid",orderId);
					intent.putExtra("productid",productid);
					intent.putExtra("houseType",houseType);
					intent.putExtra("comboExternal",comboExternalAmount);
					intent.putExtra("personProductAmount",personProductAmount);
					// totalPrices already includes tax.
					intent.putExtra("totalPrices",totalPrices);
					intent.putExtra("productPrice",comboPrices);
					intent.putExtra("taxes",tax);
					intent.putExtra("taxesrate", taxRate);
					// Sends the surcharge actually applied, not the server value otherTotal.
					intent.putExtra("otherTotal", otherAmount);
					// Only the chosen item of each shown group is sent, and only add-ons with a
					// quantity.
					intent.putExtra("material", (Serializable)filterData());//主材选择的数据
					intent.putExtra("indd", (Serializable)filterPersonalData());//个性化数据
					intent.putExtra("smartHome", (Serializable)filterSmartHomeData());//智能家居数据
					intent.putExtra("enterFlag", 0);
					intent.putExtra("positions",(Serializable)positionList); // 部位列表
					startActivityForResult(intent, CONFIRM_PROJECT);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @函数名:comboUpdate
	 * @描述:更新套餐内未包含主材金额
	 */
	public void comboUpdate(){
		// Sums getItemExtraMoney over shown groups only, so hiding a position drops its extras
		// from the price.
		comboExternalAmount=0;
		for (MaterialPositionItem item : selectedMaterialPositionList) {
			comboExternalAmount+=item.getItemExtraMoney();
		}
		int count=0;
		// Surcharge rule: area under 120 with both ids 1011 and 1012 selected. E.g. area 100, both
		// selected and otherTotal 3000 gives otherAmount 3000; area 120, or only one of them
		// selected, gives 0.
		if(houseArea<120){
			for(PositionItem positionItem:positionList){
				//统计选中的部位 1011 和 1012
				if(("1011".equals(positionItem.getId())||"1012".equals(positionItem.getId()))	&&positionItem.isSelected()){
					count++;
				}
			}
			if(count<2){
				otherAmount=0;
			}else{
				otherAmount=otherTotal;//面积小于120且两个部位同时选中时加收附加费
			}
		
		}else{
			otherAmount=0;
		}
		comboExternalAmount+=otherAmount;
		MyLog.i("otherAmount="+otherAmount);
		comboAddAmountText.setText(MathFormat.formatMicrometer(comboExternalAmount)+getStringById(R.string.amount_unit));
		calculateTotalAmount();
	}
	
	/**
	 * @函数名:onPersonProductUpdate
	 * @描述:更新个性化产品的费用
	 */
	@Override
	public void onPersonProductUpdate() {
		// Prices are strings and empty ones are skipped; both lists feed the single
		// personProductAmount and individualityAmountText.
		personProductAmount=0;
		for(BaseItem item:inddtList){
			// Items are cast to MaterialItem, so both lists must hold only MaterialItem instances.
			if(!StringUtil.isEmpty(((MaterialItem)item).getPrice()))personProductAmount+=Double.parseDouble(((MaterialItem)item).getPrice());
		}
		for(BaseItem item:smartHomeList){
			if(!StringUtil.isEmpty(((MaterialItem)item).getPrice()))personProductAmount+=Double.parseDouble(((MaterialItem)item).getPrice());
		}
		individualityAmountText.setText(MathFormat.formatMicrometer(personProductAmount)+getStringById(R.string.amount_unit));
		calculateTotalAmount();
	}
	
	@Override
	public void onDelecteItem(int position,int enterFlag){
		if(enterFlag==SELECTED_PERSONAL_PACKAGE){
			MyLog.i("position ="+position+",inddtList长度:"+inddtList.size());
			inddtList.remove(position);
			inddFlagList.remove(position);
			inddtAdapter.notifyDataSetChanged();
			// Called again after every change to the row count of this list.
			SharedMothed.setListViewHeightBasedOnChildren(individualityListView);
			onPersonProductUpdate();
		}else if(enterFlag==SELECTED_SMART_HOME_PACKAGE){
			smartHomeList.remove(position);
			smartHomeFlagList.remove(position);
			smartHomeAdapter.notifyDataSetChanged();
			SharedMothed.setListViewHeightBasedOnChildren(smartHomeListView);
			onPersonProductUpdate();
		}
	}
	
	private void calculateTotalAmount(){
		// With houseArea 0 nothing is recomputed and a toast asks for the area; the old figures
		// stay on screen.
		if(houseArea!=0){
			// E.g. 800 × 100 + 5000 extras + 2000 add-ons = 87000; at taxRate 0.05 tax is 4350 and
			// the total 91350.
			totalPrices=comboPrices*houseArea+comboExternalAmount+personProductAmount;
			tax=totalPrices*taxRate;
			taxText.setText(MathFormat.formatMicrometer(tax)+getStringById(R.string.amount_unit));
			totalPrices=totalPrices+tax;
			totalPricesText.setText(MathFormat.formatMicrometer(totalPrices)+getStringById(R.string.amount_unit));
		}else{
			showToast(mContext,getStringById(R.string.remind_unknow_area));
		}
	}
	
	/**
	 * 显示选择部位对话框
	 */
	private void showSelectedPositionDialog(){
		FilterPositionDialog.Builder builder=new FilterPositionDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.new_warm_prompt));
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Rebuilds the shown groups from positionList flags, which the dialog was given;
				// index i pairs each position with its material group.
				selectedMaterialPositionList.clear();
				for(int i=0;i<materialPositionList.size();i++){
					if(positionList.get(i).isSelected()){
						selectedMaterialPositionList.add(materialPositionList.get(i));
					}
				}
				
				expandableListAdapter.notifyDataSetChanged();
				comboUpdate(); //计算附加金额
			}
		});
		// Cancel only dismisses; nothing here rebuilds the shown groups.
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create(positionList,true).show();
	}
	
	/**
	 * Walks only the shown positions, so groups of hidden positions are never sent.
	 */
	private List<MaterialItem> filterData(){
		List<MaterialItem> materialList=new ArrayList<MaterialItem>();
		for (MaterialPositionItem materialPositionItem : selectedMaterialPositionList) {
			List<MaterialGroupItem> materialGroupItems=materialPositionItem.getMaterialGroupItems();
			for(int j=0;j<materialGroupItems.size();j++){
				// Exactly one item per group is sent: the one currently chosen in that group. A group
				// with nothing chosen sends nothing.
				if(materialGroupItems.get(j).getMaterialSelectedItem()!=null){
					materialList.add(materialGroupItems.get(j).getMaterialSelectedItem());
				}
			}
		}
		return materialList;
	}
	
	/**
	 * Returns a new list; inddtList keeps the items without a quantity, and their prices still
	 * count in personProductAmount.
	 */
	private List<BaseItem> filterPersonalData(){
		List<BaseItem> selectedList=new ArrayList<BaseItem>();
		for (BaseItem baseItem : inddtList) {
			//只保留填写了工程量的产品
			if(!StringUtil.isEmpty(((MaterialItem)baseItem).getQuantity())){
				selectedList.add(baseItem);
			}
		}
		return selectedList;
	}
	/**
	 * Same quantity filter as filterPersonalData, applied to smart-home items.
	 */
	private List<BaseItem> filterSmartHomeData(){
		List<BaseItem> selectedList=new ArrayList<BaseItem>();
		for (BaseItem baseItem : smartHomeList) {
			//只保留填写了工程量的产品
			if(!StringUtil.isEmpty(((MaterialItem)baseItem).getQuantity())){
				selectedList.add(baseItem);
			}
		}
		return selectedList;
	}
	/**
	 * 显示日期选择器
	 */
	private void showDatePicker(){
		// Format code 3 is the same code used when checking the picked date in
		// myDatePickerListener.
		TimePick.showDateTime(this,dateSelectedText,3,myDatePickerListener);
	}
	
	private TimePick.OnConfirmListener myDatePickerListener = new TimePick.OnConfirmListener() {
		@Override
		public void onListener() {
			// Runs after a date is confirmed and compares today with the picked text as
			// yyyy-MM-dd; when compareTwoDays returns false, a one-button dialog appears and its
			// button clears the text, which confirmBtn then rejects.
			String time = dateSelectedText.getText().toString();
			SimpleDateFormat sdf = TimePick.getDateFormat(3); // 格式到日
			String currentDate = sdf.format(new Date()); // 当前时间
			boolean flag = DateTimeUtil.compareTwoDays(currentDate, time, "yyyy-MM-dd");
			if(!flag){
				OpenDialog.getInstance().
				showOneBtnListenerDialog(mContext, getStringById(R.string.time_should_larger_than_current_time),
						getStringById(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override 
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								dateSelectedText.setText("");
							}
				});
			}
		}
	};

	/**
	 * 选择套餐
	 */
	private void comboSelected(int position){
		// Highlights exactly one of the three buttons; any position other than 0 or 1 selects the
		// third.
		if(position==0){
			comboOneText.setSelected(true);
			comboTwoText.setSelected(false);
			comboThreeText.setSelected(false);
		}else if(position==1){
			comboOneText.setSelected(false);
			comboTwoText.setSelected(true);
			comboThreeText.setSelected(false);
		}else{
			comboOneText.setSelected(false);
			comboTwoText.setSelected(false);
			comboThreeText.setSelected(true);
		}
		// position must be below comboList.size(); showCombo hides the buttons of missing
		// packages.
		productid=comboList.get(position).getId();//商品id
		comboPrices=comboList.get(position).getPrice();//商品价格
		comboAmountText.setText(MathFormat.formatMicrometer(comboPrices*houseArea)+getStringById(R.string.amount_unit));
		//重新计算总价，主材增项清零，附加费不变（部位未变）
		comboExternalAmount=otherAmount;
		// Totals are refreshed right away with the old extras dropped, and again once the reload
		// in getNewProductData finishes.
		totalPrices=comboPrices*houseArea+comboExternalAmount+personProductAmount;
		tax=totalPrices*taxRate;
		taxText.setText(MathFormat.formatMicrometer(tax)+getStringById(R.string.amount_unit));
		totalPrices=totalPrices+tax;
		String amount=MathFormat.formatMicrometer(totalPrices)+getStringById(R.string.amount_unit);
		totalPricesText.setText(amount);
		comboAddAmountText.setText(MathFormat.formatMicrometer(comboExternalAmount)+getStringById(R.string.amount_unit));
		// Reloading the materials rebuilds both position lists and resets which groups are shown,
		// based on the current positionList flags, then recomputes the extras.
		getNewProductData(productid);//重新加载主材商品数据
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled picker keeps the earlier lists.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case CONFIRM_PROJECT:
				// After an order is confirmed, success is passed up to the caller and this screen
				// closes.
				setResult(RESULT_OK);
				finish();
				break;
			case SELECTED_PERSONAL_PACKAGE://个性化套餐数据
				// The returned lists replace the old ones, so a new adapter is built instead of
				// notifying the old one.
				inddtList=(List<BaseItem>) data.getSerializableExtra("selectedItems");
				inddFlagList=(List<Integer>) data.getSerializableExtra("selectedFlagList");
				inddtAdapter=new IndividualityAdapter(mContext, inddtList,SELECTED_PERSONAL_PACKAGE,positionList);
				inddtAdapter.setOnCallBackUpdate(this);
				individualityListView.setAdapter(inddtAdapter);
				SharedMothed.setListViewHeightBasedOnChildren(individualityListView);
				inddtAdapter.notifyDataSetChanged();
				onPersonProductUpdate();
				break;
			case SELECTED_CONFIG://更新配置
				//更新配置选择
				int position=data.getIntExtra("position", 0);
				List<MaterialItem> materialList = currentGroupitem.getConfigList();
				// Every config flag is cleared first so only one stays selected.
				for(int i=0;i<materialList.size();i++){
					materialList.get(i).setSelected(false);
				}
				materialList.get(position).setSelected(true);
				currentGroupitem.setMaterialSelectedItem(materialList.get(position));
				expandableListAdapter.notifyDataSetChanged();
				// groupPosition is the index into the shown list as given by
				// onEnterSelectedConfig.
				MaterialPositionItem positionItem = selectedMaterialPositionList.get(groupPosition);
				// updateAmout runs before comboUpdate, which then sums getItemExtraMoney over the
				// shown groups.
				positionItem.updateAmout(houseArea); // 更新金额
				comboUpdate(); // 更新套餐内未包含主材的金额
				break;
			case SELECTED_SMART_HOME_PACKAGE:
				MyLog.i("---智能家居---");
				smartHomeList=(List<BaseItem>) data.getSerializableExtra("selectedItems");
				smartHomeFlagList=(List<Integer>) data.getSerializableExtra("selectedFlagList");
				smartHomeAdapter=new IndividualityAdapter(mContext, smartHomeList,SELECTED_SMART_HOME_PACKAGE,positionList);
				smartHomeAdapter.setOnCallBackUpdate(this);
				smartHomeListView.setAdapter(smartHomeAdapter);
				SharedMothed.setListViewHeightBasedOnChildren(smartHomeListView);
				smartHomeAdapter.notifyDataSetChanged();
				onPersonProductUpdate();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// SavePicture.imgList is static and shared, so it is cleared and set to null when this
		// screen is destroyed.
		if(null  != SavePicture.imgList){
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}

	@Override
	public void onEnterSelectedConfig(int groupPosition, int childPosition,MaterialGroupItem item) {
		// These fields are read back in onActivityResult under SELECTED_CONFIG.
		currentGroupitem = item;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		Intent intent = new Intent(this,SelectedConfigActivity.class);
		// The config list goes out as a Serializable extra; the result returns only an index,
		// which is applied to currentGroupitem's own list.
		intent.putExtra("configs", (Serializable)item.getConfigList());
		startActivityForResult(intent, SELECTED_CONFIG);
	}

	@Override
	public void onShowDetail(MaterialItem materialSelectedItem) {
		// Shows the item's details in a popup anchored to the expandable list.
		MaterialPopupWindow popup = new MaterialPopupWindow(this);
		popup.showPopup(materialSelectedItem, expandableListView);
	}
	
}
