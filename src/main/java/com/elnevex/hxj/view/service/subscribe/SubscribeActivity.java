/*
 * Collects a renovation appointment form (name, city and district, house area, house type and
 * address) and posts it to the order endpoint. Each form row opens a picker or text-input activity
 * through startActivityForResult, and onActivityResult writes the returned values into fields
 * (room counts, city, area) and into the row labels. The labels double as state: a label still
 * equal to its prompt string means the row was never filled, which checkData and submitData both
 * test. Pressing submit disables the button until the response handler's onFinish re-enables it,
 * and a successful reply opens the order list and closes this screen.
 */
package com.elnevex.hxj.view.service.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.home.cityarea.ui.CityAreaSelectedActivity;
import com.elnevex.hxj.view.my.fitmentorder.ui.FitmentOrderActivity;
import com.elnevex.hxj.view.my.ui.InputContentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修预约
 *
 */
@SuppressWarnings("deprecation")
public class SubscribeActivity extends BaseActivity{
	private RelativeLayout houseTypeRtLayout,addressRtLayout,nameRtLayout,houseAreaRtLayout;
	private RelativeLayout cityAreaRtLayout;
	private TextView houseTypeText,houseAreaText,addressText,nameText,cityAreaText;
	private LinearLayout mainLayout;
	private Button submitBtn;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must be
	 * distinct.
	 */
	private static final int SELECTED_HOUSE_TYPE = 11;  // 选择户型
	private static final int INPUT_ADDRESS = 10 ;  //输入地址
	private static final int SELECTED_CITY = 12;  //  选择城市和区域
	private static final int INPUT_NAME = 13;   //  输入姓名
	private static final int INPUT_AREA = 14;   //  输入房屋面积
	
	/**
	 * -1 means no house type chosen yet; while a count is -1 it is not forwarded to the house-type
	 * picker.
	 */
	private int bedroomNum = -1,livingRoomNum = -1,
			kitchenNum = -1,bathroomNum = -1,balconyNum = -1; // 选择的户型值
	private String cityName,areaName; // 选择的城市和区域
	/**
	 * Holds the last value that parsed successfully; it stays 0.0 until a valid area is entered.
	 */
	private double houseArea;  //输入的房屋面积
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_activity);
		initView();
	}
	
	private void initView(){
		initTitle(getResources().getString(R.string.subscribe_fitment));
		houseTypeRtLayout = (RelativeLayout)findViewById(R.id.houseTypeRtLayout);
		addressRtLayout = (RelativeLayout)findViewById(R.id.addressRtLayout);
		nameRtLayout = (RelativeLayout)findViewById(R.id.nameRtLayout);
		houseAreaRtLayout = (RelativeLayout)findViewById(R.id.houseAreaRtLayout);
		
		nameText = (TextView)findViewById(R.id.nameText);
		houseAreaText = (TextView)findViewById(R.id.houseAreaText);
		addressText = (TextView)findViewById(R.id.addressText);
		houseTypeText = (TextView)findViewById(R.id.houseTypeText);
		mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		cityAreaRtLayout = (RelativeLayout)findViewById(R.id.cityAreaRtLayout);
		cityAreaText = (TextView)findViewById(R.id.cityAreaText);
		
		houseTypeRtLayout.setOnClickListener(listener);
		addressRtLayout.setOnClickListener(listener);
		mainLayout.setOnClickListener(listener);
		submitBtn.setOnClickListener(listener);
		cityAreaRtLayout.setOnClickListener(listener);
		nameRtLayout.setOnClickListener(listener);
		houseAreaRtLayout.setOnClickListener(listener);
		// Pre-fills the name row with the stored user name, so checkData's empty-name check passes
		// unless the user clears it.
		nameText.setText(UserPrefs.getUser().getUserName());  //  设置默认显示用户昵称
	}
	
	// 提交数据
	private void submitData(){
	   // Builds form-style key/value pairs for httpPostAsync; city, zone and area are always sent,
	   // the rest only when filled.
	   List<NameValuePair> params = new ArrayList<NameValuePair>();
	   params.add(new BasicNameValuePair("operateType","addNewOrder"));
	   params.add(new BasicNameValuePair("token",UserPrefs.getToken()));
	   params.add(new BasicNameValuePair("city",cityName));
	   params.add(new BasicNameValuePair("zone",areaName));
	   params.add(new BasicNameValuePair("area",String.valueOf(houseArea)));
	   
	   String houseType = houseTypeText.getText().toString();
	   // The house-type label changes from its prompt only after a picker result, so the five
	   // counts are sent only once the user has chosen a type.
	   if(!getStringById(R.string.selected_house_type).equals(houseType)){
		   params.add(new BasicNameValuePair("saloon",String.valueOf(livingRoomNum)));
		   params.add(new BasicNameValuePair("room",String.valueOf(bedroomNum)));
		   params.add(new BasicNameValuePair("kitchen",String.valueOf(kitchenNum)));
		   params.add(new BasicNameValuePair("toilet",String.valueOf(bathroomNum)));
		   params.add(new BasicNameValuePair("balcony",String.valueOf(balconyNum)));
	   }
	   String address = addressText.getText().toString().trim();
	   // Address is skipped both when blank and when the label still shows its prompt text.
	   if(!StringUtil.isEmpty(address)
			   &&!getStringById(R.string.input_address).equals(address)){
		   params.add(new BasicNameValuePair("address",address));
	   }
	   
	   String name = nameText.getText().toString().trim();
	   if(!StringUtil.isEmpty(name)
	          &&!getStringById(R.string.input_name).equals(name)){
		   params.add(new BasicNameValuePair("name",name));
	   }
	   // Asynchronous: returns at once, and responseHandler receives the outcome on its callbacks.
	   httpPostAsync(ActionConfigs.ORDER, params,responseHandler);	  
	}
	
	// 提交数据前，验证数据
	private boolean checkData(){
	   // Returns false at the first failing check after showing that field's prompt as a toast,
	   // and true only when all three checks pass.
	   boolean isOk = false;
	   String name = nameText.getText().toString().trim();
	   if(StringUtil.isEmpty(name)){
		   showToast(mContext,getStringById(R.string.input_name));
		   return isOk; 
	   }
	   String cityArea = cityAreaText.getText().toString().trim();
	   // The city row counts as unfilled only while its label still equals the select-area prompt.
	   if(cityArea.equals(getStringById(R.string.selected_area))){
		   showToast(mContext,getStringById(R.string.selected_area));
		   return isOk; 
	   }
	   String houseArea = houseAreaText.getText().toString().trim();
	   if(StringUtil.isEmpty(houseArea)
			   ||getStringById(R.string.input_house_area).equals(houseArea)){
		   showToast(mContext,getStringById(R.string.input_house_area));
		   return isOk;
	   }
	   return !isOk;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(resultCode==RESULT_OK){
			 switch (requestCode) {
				case SELECTED_HOUSE_TYPE:
				    // Falls back to 2 for any count the picker result lacks; the picker always
				    // sends all five.
				    bedroomNum = data.getIntExtra("bedroom", 2);
				    livingRoomNum = data.getIntExtra("livingRoom", 2);
				    kitchenNum = data.getIntExtra("kitchen", 2);
				    bathroomNum = data.getIntExtra("bathroom", 2);
				    balconyNum = data.getIntExtra("balcony", 2);
					String houseType = getResources().getString(R.string.house_type_content);
					//替换字符串中的相应字符
					houseType = houseType.replace("a", bedroomNum+"");
					houseType = houseType.replace("b", livingRoomNum+"");
					houseType = houseType.replace("c", kitchenNum+"");
					houseType = houseType.replace("d", bathroomNum+"");
					houseType = houseType.replace("e", balconyNum+"");
					//设置文本显示字符串
					houseTypeText.setText(houseType);
					break;
				case INPUT_ADDRESS:
					String content = data.getStringExtra("content");
					addressText.setText(content);
					break;
				case SELECTED_CITY:
				     cityName = data.getStringExtra("city");
				     areaName = data.getStringExtra("area");
				     // Shows city and district joined with no separator.
				     cityAreaText.setText(cityName+areaName);
					 break;
				case INPUT_NAME:
					String setName = data.getStringExtra("content");
					nameText.setText(setName);
					break;
				case INPUT_AREA:
					String str = data.getStringExtra("content");
					// If the text is not a number, the toast is shown and the break leaves
					// houseArea and the label at their previous values.
					try{
						houseArea = Double.parseDouble(str);
					}catch (Exception e){
						e.printStackTrace();
						MyLog.i("double 转换异常--");
						showToast(mContext,getStringById(R.string.input_number));
						break;
					}
					// The label stores the formatted number followed by the unit string, which the
					// house-area click handler later strips off.
					houseAreaText.setText(MathFormat.formatDouble(houseArea)
							+getStringById(R.string.area_unit));
					break;
				default:
					break;
			}
		 }
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		   switch (v.getId()) {
			case R.id.nameRtLayout:
		        Intent nameIntent = new Intent(mContext,InputContentActivity.class);
		        String name = nameText.getText().toString();
		        // Pre-fills the input screen only with a real name, never with the prompt text.
		        if(!name.equals(getResources().getString(R.string.input_name))){
		        	nameIntent.putExtra("editStr", name);
		        }
		        nameIntent.putExtra("maxLength", 8);  //  设置最大输入长度为8
		        nameIntent.putExtra("title", getResources().getString(R.string.input_name));
		        startActivityForResult(nameIntent,INPUT_NAME);
				break;
			case R.id.houseTypeRtLayout:
			     Intent houseTypeIntent = new Intent(mContext,SelectedHouseTypeActivity.class);
			     // Only counts already chosen are forwarded; the picker defaults the missing ones
			     // to 1.
			     if(bedroomNum!=-1){
			    	 houseTypeIntent.putExtra("bedroomNum", bedroomNum);
			     }
			     if(livingRoomNum!=-1){
			    	 houseTypeIntent.putExtra("livingRoomNum", livingRoomNum);
			     }
			     if(kitchenNum!=-1){
			    	 houseTypeIntent.putExtra("kitchenNum", kitchenNum);
			     }
			     if(bathroomNum!=-1){
			    	 houseTypeIntent.putExtra("bathroomNum", bathroomNum);
			     }
			     if(balconyNum!=-1){
			    	 houseTypeIntent.putExtra("balconyNum", balconyNum);
			     }
			     startActivityForResult(houseTypeIntent, SELECTED_HOUSE_TYPE);
				 break;
			case R.id.addressRtLayout:
			     Intent addressIntent = new Intent(mContext,InputContentActivity.class);
			     String editStr = addressText.getText().toString();
			     if(!editStr.equals(getResources().getString(R.string.input_address))){
			    	 addressIntent.putExtra("editStr", editStr);
			     }
			     addressIntent.putExtra("title", getResources().getString(R.string.input_address));
			     startActivityForResult(addressIntent, INPUT_ADDRESS);
				break;
			case R.id.cityAreaRtLayout:
			     Intent cityAreaIntent = new Intent(SubscribeActivity.this,CityAreaSelectedActivity.class);
			     startActivityForResult(cityAreaIntent, SELECTED_CITY);
				 break;
			case R.id.houseAreaRtLayout:
			     Intent houseAreaIntent = new Intent(mContext, InputContentActivity.class);
			     String houseStr = houseAreaText.getText().toString();
			     String unit = getStringById(R.string.area_unit);
			     // 设置默认文本
			     if(!houseStr.equals(getResources().getString(R.string.input_house_area))
			    		&&houseStr.contains(unit)){
			    	 // Recovers the bare number for editing by cutting the label at the unit, e.g.
			    	 // a label of "85.5" plus the unit gives "85.5".
			    	 String str = houseStr.substring(0, houseStr.indexOf(unit));
			    	 houseAreaIntent.putExtra("editStr",str);
			     }
			     houseAreaIntent.putExtra("title",getResources().getString(R.string.input_area));
			     houseAreaIntent.putExtra("maxLength",6);
			     // Limits the input to 6 characters and asks the input screen for decimal entry,
			     // matching the Double.parseDouble in onActivityResult.
			     houseAreaIntent.putExtra("isDecimal", true);
			     startActivityForResult(houseAreaIntent, INPUT_AREA);
				 break;
			case R.id.submitBtn:
				if(checkData()){
					submitData();
					// Disabled after the request is queued so repeated taps cannot send the form
					// twice; onFinish enables it again.
					submitBtn.setEnabled(false);
				}
			default:
				break;
		   }
		}
	};
	
	// 异步http请求返回数据的处理
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			// The isFinishing checks avoid showing or dismissing dialogs on an activity that is
			// closing.
			if (!isFinishing()) {
				startProgressDialog(mContext,
						getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFailure(int code, Header[] headers, byte[] results,
				Throwable cause) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()) {
				stopProgressDialog(mContext);
			}
			// Runs after either success or failure, so the submit button is always available again
			// once a request ends.
			submitBtn.setEnabled(true);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}

		@Override
		public void onSuccess(int code, Header[] headers, byte[] results) {
			switch (code) {
			case 200:
				// Only an HTTP 200 reply with a non-empty body is parsed; any other code or empty
				// body changes nothing on screen.
				if (results != null && results.length > 0) {
					MyLog.i("hxj" + new String(results));
					try {
						JSONObject jsonObject = new JSONObject(new String(
								results));
						// A reply without "code" shows no toast; only its "msg", if present, is
						// logged.
						if (JsonUtils.isExistObj(jsonObject, "code")) {
							stopProgressDialog(mContext);
							if (jsonObject.optInt("code") == 1) {
								MyLog.i("hxj", getStringById(R.string.success));
								// On success the server's own message is shown if it has one,
								// otherwise the default success text.
								if(!StringUtil.isEmpty(jsonObject.optString("msg"))){
										showToast(mContext,jsonObject.optString("msg"));
								}else{
									showToast(mContext,getStringById(R.string.subscribe_success));
								}
								Intent intent = new Intent(mContext,FitmentOrderActivity.class);
								startActivity(intent);
								// Closes the form after opening the order list, so going back does
								// not return to a form that was already submitted.
								finish();
							} else if (jsonObject.optInt("code") == 0) {
								MyLog.i("hxj", getStringById(R.string.failure));
								showToast(mContext, getStringById(R.string.submit_failure));
							} else {
								MyLog.i("hxj", getStringById(R.string.exception));
								showToast(mContext,
										getStringById(R.string.exception));
							}
						}
						if (JsonUtils.isExistObj(jsonObject, "msg")) {
							MyLog.i("hxj", jsonObject.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
}
