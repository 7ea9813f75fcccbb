/*
 * Collects a complaint: free text, an optional complained-about person chosen in
 * ComplaintsPersonSelectActivity, and pictures managed through AddPictureHelper, then posts it
 * with httpPostAsync. Tapping the person row starts the picker for a result, and onActivityResult
 * turns the returned JSON id and name arrays into personId and the label text. The submit button
 * is disabled when checkData passes and a request is sent, and responseHandler.onFinish enables it
 * again. A reply code of 1 closes the screen, and onDestroy clears and nulls the shared
 * SavePicture.imgList.
 */
package com.elnevex.hxj.view.service.complain;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoadd.util.AddPictureHelper;
import com.elnevex.hxj.view.custom.ScrollEditText;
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
 * 投诉界面
 * 
 */
public class ComplainActivity extends BaseActivity {
	
	/**
	 * 表示从投诉对象选择页面返回
	 */
	public static final int COMPLAIN_PERSON_SELECT = 1;
	
	//投诉对象选择
	private RelativeLayout  complainPersonRtLayout;
	
	//投诉对象
	private TextView complainPersonText;
	
	//投诉对象的id
	private String personId;

	private AddPictureHelper addPicHelper;

	private Button complainSubmitBtn;
	private ScrollEditText contentEdit;
	
	/**
	 * Parsed from the picker's personIds extra. submitData sends complainobject only when this
	 * array holds at least one entry.
	 */
	private JSONArray personIdArray;
	private JSONArray personNameArray;
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// A fresh Intent is built for every tap, but it is only used when the person row was
			// tapped.
			Intent intent = new Intent();
			
			switch (v.getId()) {
			case R.id.complainPersonRtLayout:
				intent.setClass(mContext, ComplaintsPersonSelectActivity.class);
				//是否从投诉界面跳转
				intent.putExtra("isSelectPerson", true);
				//是否只能单选
				intent.putExtra("isSingleSelect", true);
				startActivityForResult(intent, COMPLAIN_PERSON_SELECT);
				break;

			default:
				break;
			}
		}
	};

	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject obj;
			if (statusCode == 200 && null != responseBody && responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					obj = new JSONObject(new String(responseBody));
					// The progress dialog is stopped here only when the reply has a code key; in
					// every case onFinish stops it as well.
					if (JsonUtils.isExistObj(obj, "code")) {
						stopProgressDialog(mContext);
						// Code 1 finishes without setting a result. Code 0 and any other code show
						// a toast and keep the form as it is, so the user can resubmit once
						// onFinish enables the button again.
						if (obj.optInt("code") == 1) {
							MyLog.i("hxj", getStringById(R.string.success));
							showToast(mContext, getStringById(R.string.submit_success));
							finish();
						} else if (obj.optInt("code") == 0) {
							MyLog.i("hxj", getStringById(R.string.failure));
							showToast(mContext, getStringById(R.string.submit_failure));
						} else {
							MyLog.i("hxj", getStringById(R.string.exception));
							showToast(mContext,getStringById(R.string.exception));
						}
					}
					
					if(JsonUtils.isExistObj(obj,"msg")){
						MyLog.i("hxj", obj.optString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			MyLog.i("hxj", getStringById(R.string.submit_failure));
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			if (!isFinishing()){
				startProgressDialog(mContext, getResources().getString(R.string.submit_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()){
				stopProgressDialog(mContext);
			}
			complainSubmitBtn.setEnabled(true);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_activity);
		initView();
	}
	
	private void initView(){
		initTitle(getResources().getString(R.string.complain));

		addPicHelper = new AddPictureHelper(this);
		
		complainSubmitBtn = (Button) findViewById(R.id.complainSubmitBtn);
		contentEdit = (ScrollEditText) findViewById(R.id.contentEdit);
		
		complainSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查数据
				if (checkData()) {
					// 提交数据
					submitData();

					complainSubmitBtn.setEnabled(false);
				}
			}
		});
		
		complainPersonRtLayout=(RelativeLayout) findViewById(R.id.complainPersonRtLayout);
		complainPersonText=(TextView) findViewById(R.id.complainPersonText);
		
		complainPersonRtLayout.setOnClickListener(onClickListener);
	}
	
	private void submitData(){
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("operateType", "addServiceComplaint"));
		//用户的token
		nvps.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		
		//投诉对象
		if(null!=personIdArray&&personIdArray.length()>0){
			// Only one worker id is sent, because onActivityResult reduces personId to the
			// workerid of array entry 0.
			nvps.add(new BasicNameValuePair("complainobject", personId));
		}
		//投诉对象内容
		nvps.add(new BasicNameValuePair("complaintcontent", contentEdit
				.getText().toString().trim()));
		
		httpPostAsync(ActionConfigs.COMPLAINT, nvps, responseHandler, true);
	}
	
	private boolean checkData(){
		boolean isOK = true;
		String content = contentEdit.getText().toString().trim();
		// Text equal to the problem_desc string is rejected in the same way as empty text, so that
		// string itself can never be submitted as the complaint.
		if (TextUtils.isEmpty(content)
				|| content.equals(getStringById(R.string.problem_desc))) {
			isOK = false;
			showToast(mContext, getStringById(R.string.input_content));
		}

		return isOK;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        // The same constant is the request code and also the result code the picker sets, so
        // resultCode is compared with it rather than with RESULT_OK.
        case COMPLAIN_PERSON_SELECT:
        	//从投诉对象选择页面返回
        	if(resultCode==COMPLAIN_PERSON_SELECT&&null!=data){
        		//得到投诉人的id
        		personId=data.getStringExtra("personIds");
        		//得到投诉人的名字
        		String personNames=data.getStringExtra("personNames");
        		
        		try {
					// personId first holds the raw extra, for example [{"workerid":"7"}], and is
					// then replaced by "7". If parsing throws, personId keeps the raw string.
					personIdArray=new JSONArray(personId);
					if(null!=personIdArray&&personIdArray.length()>0){
						personId=personIdArray.getJSONObject(0).getString("workerid");
					}
					
					personNameArray = new JSONArray(personNames);
					StringBuffer sbName=new StringBuffer();
					// Names are read up to the id array's length, so both extras must be the same
					// length. Two people, A and B, give the label A、B. A shorter name array throws
					// a JSONException, which is caught and leaves the label unchanged.
					int personIdSum=personIdArray.length();
					for (int i=0;i<personIdSum;i++) {
						sbName.append(personNameArray.getString(i));
						if(i<personIdSum-1){
							sbName.append("、");
						}
					}
					
					complainPersonText.setText(sbName.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
			break;
        // 拍摄图片
        case AddPictureHelper.PHOTOGRAPH:
            if (resultCode == RESULT_OK) {
            	addPicHelper.resultFortakePhoto();
            }
            break;
        // 从相册选择
        case AddPictureHelper.ALBUM:
            if (resultCode == RESULT_OK) {
            	addPicHelper.resultForAlbum();
            }
            break;
        // 刷新图片列表
        case AddPictureHelper.PREVIEW:
        	// The preview screen's return refreshes the picture list without checking resultCode.
        	addPicHelper.notifyDataSetChanged();
            break;
        default:
            break;
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 界面销毁保存的图片也销毁(拍摄,头像,相册)
		if (null != SavePicture.imgList) {
			// This clears the same static list that the publish screen uses, so pictures picked
			// here are dropped when this screen closes.
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}
}
