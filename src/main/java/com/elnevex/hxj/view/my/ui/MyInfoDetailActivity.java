/*
 * Shows and edits the signed-in user's profile. On create it posts a getUserInfo request, builds a
 * MyInfoItem from the reply's data object and fills the views. After that, every edit sends an
 * updateUserInfo post built from the current field texts. Edits arrive in three ways: through
 * onActivityResult from the nickname, address and region pickers, directly from the sex dialog,
 * and from the birthday picker through a text watcher that is added only after the first fill. An
 * avatar change goes through the camera or gallery and then a crop, and the cropped bitmap is put
 * in the shared static SavePicture.imgList before a separate upload post. The same list carries
 * the head image to the full-screen viewer, and it is emptied in onDestroy.
 */
package com.elnevex.hxj.view.my.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.FileUtil;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.DialogFactory;
import com.elnevex.hxj.view.custom.MyListViewDialog;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.custom.timepick.TimePick;
import com.elnevex.hxj.view.home.cityarea.ui.CityAreaSelectedActivity;
import com.elnevex.hxj.view.my.serveorder.model.MyInfoItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class MyInfoDetailActivity extends BaseActivity {
	private RelativeLayout headPhotoRtlayout,sexRtLayout,addressRtLayout,birthdayRtLayout, nickNameRtLayout;
	private UniversalImageLoader imageLoader;
	private RoundBitmapImageView avatarImg;//用户头像
	private TextView nameText,phoneNumberText,addressText,sexText, birthdayText;
	/**
	 * Profile parsed from the getUserInfo reply. It stays null until a reply with a data object
	 * arrives, which is why fillData and the avatar viewer check it.
	 */
	private MyInfoItem myInfoItem;
	/**
	 * Nickname sent in the latest update; the update handler saves it to UserPrefs only when the
	 * server answers with code 1.
	 */
	private String  nickName ;// 取昵称
	private String[] sexArray;
	/**
	 * Set only when the region picker returns. Until then updateInfoData leaves out city and
	 * areaName, so a region loaded from the server is not resent.
	 */
	private String cityName, areaName;//市，区
	/** 省、市／地区  选择布局 */
	private RelativeLayout selectedCityAreaRtLayout;
	private TextView selectedCityAreaText;//省、市／地区
	//弹出选择头像的对话框
	private MyListViewDialog dialog;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so each code
	 * in use must differ from the others.
	 */
	private static final int CROPPED_PHOTO = 5000;
	private static final int CHOOSE_AVATAR = 101;   // 从图库选择头像
	private static final int AVATAR_TAKEPICTURE = 102;   // 拍照获取头像
	private static final int PHOTOLIST_TAKEPICTURE = 103;
	private static final int ALBUM = 100;   // 相册
	/**
	 * Server values for sex, sent as the text "1" or "2" and read back in fillData.
	 */
	private static final int BOY = 1;
	private static final int GIRL = 2;
	//修改个人信息
	private static final int EDIT_NAME = 10; // 昵称
	private static final int EDIT_MIN_COMMUNITY = 11;
	private static final int SELECTED_CITY_AREA = 12;//选择地区
	private static final int EDIT_ADDRESS = 13;//地址
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_detail_activity);
		imageLoader = new UniversalImageLoader(this);
		sexArray=getResources().getStringArray(R.array.sexArray);	
		initView();
		// getData runs after initView because its reply writes into the views found there.
		getData();
	}

	private void initView() {
		initTitle(getResources().getString(R.string.my_info));
		
		nameText = (TextView)findViewById(R.id.nameText);//昵称
		
		selectedCityAreaText=(TextView)findViewById(R.id.selectedCityAreaText);
		nickNameRtLayout=(RelativeLayout)findViewById(R.id.nickNameRtLayout);//昵称
		headPhotoRtlayout = (RelativeLayout)findViewById(R.id.headPhotoRtlayout);
		avatarImg = (RoundBitmapImageView)findViewById(R.id.avatarImg);
		
		selectedCityAreaRtLayout=(RelativeLayout)findViewById(R.id.selectedCityAreaRtLayout);
		sexRtLayout = (RelativeLayout)findViewById(R.id.sexRtLayout);
		birthdayRtLayout = (RelativeLayout)findViewById(R.id.birthdayRtLayout);
		addressRtLayout = (RelativeLayout)findViewById(R.id.addressRtLayout);
		addressText = (TextView)findViewById(R.id.addressText); 
		sexText = (TextView)findViewById(R.id.sexText);
		birthdayText = (TextView)findViewById(R.id.birthdayText);//生日
		phoneNumberText =(TextView)findViewById(R.id.phoneNumberText);
		nickNameRtLayout.setOnClickListener(listener);
		addressRtLayout.setOnClickListener(listener);
		headPhotoRtlayout.setOnClickListener(listener);
		selectedCityAreaRtLayout.setOnClickListener(listener);
		sexRtLayout.setOnClickListener(listener);
		birthdayRtLayout.setOnClickListener(listener);
		avatarImg.setOnClickListener(listener);
		
		
	}
	/** 添加 监听器*/
	private void addUpdateListener(){
		// TimePick writes the picked birthday into this text view, so this watcher is what sends
		// birthday changes. It is attached after fillData sets the loaded birthday, so that first
		// text does not trigger an update.
		birthdayText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				updateInfoData();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	private Bitmap avaterBitmap;
	/**
	 * One click handler for all profile rows and the avatar, dispatching on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.nickNameRtLayout:// 昵称
				 intent=new Intent(MyInfoDetailActivity.this, InputContentActivity.class);
				 // The nickname editor is capped at 8 characters, opens with the current name and
				 // returns under EDIT_NAME.
				 intent.putExtra("maxLength", 8);
				 intent.putExtra("title", getResources().getString(R.string.input_nickname));
				 intent.putExtra("editStr", nameText.getText().toString());
				 startActivityForResult(intent, EDIT_NAME);
				
				break;
			case R.id.selectedCityAreaRtLayout://选择市区
				intent=new Intent(MyInfoDetailActivity.this, CityAreaSelectedActivity.class);				
				startActivityForResult(intent, SELECTED_CITY_AREA);
				break;
			case R.id.headPhotoRtlayout:
				chooseAvaterDialog(getResources().getStringArray(R.array.getPicArray));
				break;
			case R.id.sexRtLayout:// 性别
				// The checked item in the sex dialog: 1 when the field is empty or shows
				// sexArray[1], otherwise 0.
				int sex= 1;
				if (!StringUtil.isEmpty(sexText.getText().toString())) {
					if (sexArray[1].equals(sexText.getText().toString())){
						sex = 1;
					}else {
						sex = 0;
					}
				}
				showTypeDialog(sex).show();
				break;
			case R.id.birthdayRtLayout:// 生日
				showDatePicker();
				break;
			case R.id.addressRtLayout:
				intent=new Intent(MyInfoDetailActivity.this, InputContentActivity.class);
				intent.putExtra("maxLength", 50);
				String editStr=addressText.getText().toString();
				// While the field still shows the input_address prompt text, no editStr is passed,
				// so the editor opens empty instead of showing the prompt as content.
				if (!getResources().getString(R.string.input_address).equals(editStr)) {
					intent.putExtra("editStr", editStr);
				}				
				intent.putExtra("title", getResources().getString(R.string.input_address));
				startActivityForResult(intent, EDIT_ADDRESS);			
				break;
			case R.id.avatarImg:
				// ShowImageActivity reads the shared list, so it is reduced to the current head
				// image before the viewer opens. Without a loaded profile there is no image to show.
				if(myInfoItem == null){
					break;
				}
				if(SavePicture.imgList == null){
					SavePicture.imgList = new ArrayList<ImageItem>();
				}else{
					SavePicture.imgList.clear();
				}
				SavePicture.imgList.add(new ImageItem(null, myInfoItem.getHeadimage()));
				intent = new Intent(mContext,ShowImageActivity.class);
				startActivity(intent);
				
				break;
			}
		}
	};
	/** 显示时间 选择*/
	private void showDatePicker() {
		// The picked date lands in birthdayText. If the profile reply never arrived, no watcher is
		// attached, so the date is shown but not sent.
		TimePick.showDateTime(this, birthdayText, 3);
	}
	/**
	 * Requests the profile with the stored token; responseHandler parses the reply and calls
	 * fillData.
	 */
	private void getData(){	
		List<NameValuePair> params=new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("operateType", "getUserInfo"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));	
		httpPostAsync(ActionConfigs.USER, params, responseHandler);
	}
	/**
	 * 填充个人信息
	 */
	private void fillData() {
		// Only called with a parsed profile, so the watcher and the OK result below are set only
		// after a successful load.
		if (myInfoItem!=null) {
			// The head image loads from the URL returned by ImageUtil.photoSizeUrl, with the
			// default avatar as placeholder.
			imageLoader.imgLoader(ImageUtil.photoSizeUrl(myInfoItem.getHeadimage(), 1), avatarImg,
					R.drawable.ic_default_avatar, false);
			nameText.setText(myInfoItem.getRealname());
			phoneNumberText.setText(myInfoItem.getMobile());
			if (!StringUtil.isEmpty(myInfoItem.getSex())) {
				// A sex of "1" shows sexArray[1], any other number shows sexArray[0], and an empty
				// value leaves the field blank; for example "2" gives sexArray[0].
				if (Integer.parseInt(myInfoItem.getSex())==BOY) {
					sexText.setText(sexArray[1]);
				}else {
					sexText.setText(sexArray[0]);
				}
				
			}			
			birthdayText.setText(myInfoItem.getBirthday());
			// City and area are joined with no separator, the same way onActivityResult shows a
			// new pick.
			selectedCityAreaText.setText(myInfoItem.getCity()+myInfoItem.getAreaName());
			addressText.setText(myInfoItem.getAddress());
		}
		addUpdateListener();
		// Marks the result OK once the profile has loaded, so the caller receives RESULT_OK when
		// this screen closes.
		notifyUpdate();
	}
	/**
	 * Builds the update from what the views show, not from myInfoItem. For example, after a
	 * nickname edit it resends realname, address and birthday from their fields. It adds sex only
	 * if that field has text, and city and areaName only if a region was picked while this screen
	 * was open.
	 */
	private void updateInfoData(){
		List<NameValuePair> params=new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("operateType", "updateUserInfo"));
		params.add(new BasicNameValuePair("token",  UserPrefs.getToken()));
		nickName = nameText.getText().toString().trim();//昵称
		params.add(new BasicNameValuePair("realname",nickName));
		
		String sex=sexText.getText().toString().trim();
		// Only sexArray[1] maps to 1. Any other text is sent as 2; an empty field sends no sex, so
		// an unset value stays unset.
		if (sex.equals(sexArray[1])) {
			params.add(new BasicNameValuePair("sex", String.valueOf(BOY)));
			
		}else if (!StringUtil.isEmpty(sex)) {
			params.add(new BasicNameValuePair("sex", String.valueOf(GIRL)));
			
		}
		
		if (!StringUtil.isEmpty(cityName)) {
			params.add(new BasicNameValuePair("areaName", areaName));
			params.add(new BasicNameValuePair("city", cityName));
		}
		
		params.add(new BasicNameValuePair("address", addressText.getText().toString().trim()));
		params.add(new BasicNameValuePair("birthday", birthdayText.getText().toString().trim()));
		httpPostAsync(ActionConfigs.USER, params, updateInfoHandler);
	}
	
	/**
	 * Handles the getUserInfo reply. Only a 200 with a non-empty body that parses as JSON and
	 * contains data fills the screen; anything else leaves the views as laid out. The progress
	 * dialog opens and closes around the request unless the activity is finishing.
	 */
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (statusCode == 200 && responseBody != null
					&& responseBody.length > 0) {
				MyLog.i("hxj"+ new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtils.isExistObj(obj, "data")) {
						 myInfoItem=new MyInfoItem(obj.optJSONObject("data"));
						 fillData();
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
			}
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};
	/**
	 * Handles an updateUserInfo reply. Code 1 shows a success toast and stores the sent nickname,
	 * code 0 shows a failure toast, and any other code is only logged. A msg field is logged
	 * whenever it is present.
	 */
	private AsyncHttpResponseHandler updateInfoHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			MyLog.i("hxj","statusCode="+ statusCode);
			if (statusCode == 200 && responseBody != null
					&& responseBody.length > 0) {
				MyLog.i("hxj"+ new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtils.isExistObj(obj, "code")) {
						// The progress dialog is stopped as soon as a code is found, and onFinish
						// stops it again.
						stopProgressDialog(mContext);
						if (obj.optInt("code")==1) {
							// 成功
							
							MyLog.i("hxj", getStringById(R.string.success));
							showToast(mContext,
									getStringById(R.string.submit_success));
							UserPrefs.setUserName(nickName);
						} else if (obj.optInt("code")==0) {
							//失败
							MyLog.i("hxj", getStringById(R.string.failure));
							showToast(mContext,
									getStringById(R.string.submit_failure));
						} else {
							//异常处理
							MyLog.i("hxj", getStringById(R.string.exception));
							
						}
						
					}
					if (JsonUtils.isExistObj(obj, "msg")) {
						MyLog.i("hxj", obj.optString("msg"));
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
						getResources().getString(R.string.submit_data));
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
	
	/**
	 * 上传头像
	 */
	public void uploadPhoto(){
		// Sends only operateType and token as form fields, with true as the extra httpPostAsync
		// argument. It runs right after the cropped bitmap is made the single entry of
		// SavePicture.imgList.
		try{
				List<NameValuePair> params=new ArrayList<NameValuePair>();	
				params.add(new BasicNameValuePair("operateType", "updateUserInfo"));
				params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
				httpPostAsync(ActionConfigs.USER, params, uploadHandler,true);
				
			
		}catch(Exception ex){
			MyLog.i("ERROR:" +  ex.getMessage());
		}
	}
	
	
	
	/**
	 * Reads code as a string, so only the text "1" gives the success toast. A missing code throws
	 * JSONException, which is caught and printed. The upload shows no progress dialog.
	 */
	private AsyncHttpResponseHandler uploadHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if(statusCode == 200 && responseBody != null && responseBody.length > 0){
				MyLog.i("Result:" + new String(responseBody));
				try{
					JSONObject obj = new JSONObject(new String(responseBody));
					String code = obj.getString("code");
					if(code.equals("1")){
						showToast(mContext,
								getStringById(R.string.head_photo_upLoad_success));
					}
				}catch(JSONException ex){
					ex.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			MyLog.i("Error:" + error.getMessage());
		}
	};
	/**
	 * 性别选择 显示对话框
	 * @param index:默认选中项
	 * @return
	 */
	private Dialog showTypeDialog(int index) {
		// Single-choice list over sexArray with index preselected. Picking any item except
		// position 2 writes it to sexText and posts the update at once; every pick closes the
		// dialog.
		AlertDialog.Builder builder = DialogFactory.getAlertDialogBuilder(mContext);
		builder.setCancelable(true);
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.sexArray), index,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which != 2) {
							sexText.setText(getResources().getStringArray(R.array.sexArray)[which]);
							updateInfoData();
						}
						dialog.cancel();
					}
				});
		return builder.create();
	}
	
	/**
	 * 选择头像 对话框
	 * @param listString: 对话框选项
	 */
	@SuppressWarnings("unused")
	private void chooseAvaterDialog(String[] listString) {

		// The dialog is built only on first use, so listString is read once; each tap passes its
		// position to chooseAvatarByType.
		if (dialog == null) {
			dialog = new MyListViewDialog.Builder(this).setItems(
					listString, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							chooseAvatarByType(which);
							dialog.cancel();
						}
					}).create();
		}
		dialog.show();
	}
	/**
	 * 根据类型 选择
	 * @param type
	 */
	private void chooseAvatarByType(int type) {
		// Positions follow getPicArray: 0 takes a photo into the app image folder, 1 opens the
		// gallery, and any other position does nothing. On SDK 19 and above the gallery opens with
		// ACTION_PICK on external images; both gallery branches return under CHOOSE_AVATAR.
		switch (type) {

		case 0:
			ImageUtil.takePhoto(this, FileUtil.getSDCardPath()+"/Hxj/images/", "photo.png", AVATAR_TAKEPICTURE);
			
			break;

		case 1: // 相册
			if (Build.VERSION.SDK_INT >= 19) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, CHOOSE_AVATAR);
            } else {
                ImageUtil.choosePhoto(this, CHOOSE_AVATAR);
            } 
			break;
		default:
			break;
		}
	}
	/** 修改个人信息*/
	private void notifyUpdate() {
		
		setResult(RESULT_OK);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker or crop leaves the screen unchanged.
		// Text edits and region picks are shown and sent at once. Avatar results chain: a gallery
		// or camera image goes to an 80 by 80 crop, which returns under CROPPED_PHOTO.
		if (resultCode == RESULT_OK) {
			String path=null;
			Uri uri=null;
			switch (requestCode) {
			case SELECTED_CITY_AREA://选择地区
				cityName = data.getStringExtra("city");
				areaName = data.getStringExtra("area");			
				selectedCityAreaText.setText(cityName + areaName);
				updateInfoData();
				break;
			case EDIT_NAME:
				String content=data.getStringExtra("content");
				nameText.setText(content);
				updateInfoData();
				break;
			case EDIT_ADDRESS:
				String contentAdd=data.getStringExtra("content");
				addressText.setText(contentAdd);
				updateInfoData();
				break;
			
			case CHOOSE_AVATAR: // 从相册选取
				if (data != null) {
					uri = data.getData();
					if (uri != null) {
						ImageUtil.croppedPhoto(this, uri, CROPPED_PHOTO, 80, 80);
					}
				}
				break;
			case AVATAR_TAKEPICTURE: // 从 相机拍摄
				// Must match the folder and file name given to takePhoto in chooseAvatarByType; if
				// no file was written there, nothing is cropped.
				path=FileUtil.getSDCardPath()+"/Hxj/images/"+"photo.png";
				File file=new File(path);
				if(!file.exists())break;
				uri=Uri.fromFile(file);
				if (uri != null) {
					ImageUtil.croppedPhoto(this, uri, CROPPED_PHOTO, 80, 80);
				}
				break;
			case CROPPED_PHOTO: 
				if (data != null) {
					// The crop returns the image as a Bitmap in the data extra; it is shown at
					// once and then replaces the shared list's contents for the upload.
					avaterBitmap = data.getParcelableExtra("data");
					if (avaterBitmap != null) {
						avatarImg.setImageBitmap(avaterBitmap);
						ImageItem uploadImg=new ImageItem();
						uploadImg.setBitmap(avaterBitmap);
						uploadImg.setPhotoName(ImageUtil.getPhotoName());
						if(SavePicture.imgList == null)SavePicture.imgList = new ArrayList<ImageItem>();
						else SavePicture.imgList.clear();
						SavePicture.imgList.add(uploadImg);
						uploadPhoto();
						
					}
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared static list and setting it to null leaves no avatar or viewer image
		// behind, so the next user of SavePicture.imgList starts from null.
		if(SavePicture.imgList != null){
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}
}
