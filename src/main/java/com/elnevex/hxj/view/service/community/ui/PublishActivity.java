/*
 * Lets the user write a community post, checks that it has either text or at least one picture in
 * the shared SavePicture.imgList, and posts it through httpPostAsync with submitHandler as the
 * callback. The send button is disabled once a request is sent, and submitHandler.onFinish enables
 * it again, so only one request runs at a time. Results from the camera, the album and the preview
 * screen go to AddPictureHelper in onActivityResult, and onDestroy clears and nulls the shared
 * picture list.
 */
package com.elnevex.hxj.view.service.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoadd.util.AddPictureHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑圈子发布的信息
 * 
 */
public class PublishActivity extends BaseActivity {

	private AddPictureHelper addPicHelper;

	private Button sendBtn;
	private EditText contentEdit;

	//监听事件
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only sendBtn is given this listener, so any other id falls through to the default
			// branch and does nothing.
			switch (v.getId()) {
				case R.id.sendBtn:
					//检查信息输入是否有效
					if(checkInput()) {
						//提交数据
						submitData();
						//设为不可点击状态
						sendBtn.setEnabled(false);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_activity);
		initView();
	}

	private void initView(){
		initTitle(getResources().getString(R.string.add_dynamic));

		addPicHelper = new AddPictureHelper(this);

		sendBtn = (Button) findViewById(R.id.sendBtn);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		sendBtn.setOnClickListener(listener);
	}
	/**
	 * Input is valid when the trimmed text or the picture list has something in it. Blank text
	 * with zero pictures returns false, and the click then does nothing and shows no message.
	 */
	private boolean checkInput(){
		boolean isRight=true;
		String content = contentEdit.getText().toString().trim();
		// 内容和图片都为空时无效
		if (StringUtil.isEmpty(content) && SavePicture.imgList.size() == 0) {
			isRight=false;
		}

		return isRight;
	}

	/**
	 * Posts the same trimmed text that checkInput tested, as operateType, token and content; the
	 * pictures in SavePicture.imgList go along as file parts.
	 */
	private void submitData(){
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("operateType", "addNew"));
		nvps.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		nvps.add(new BasicNameValuePair("content", contentEdit
				.getText().toString().trim()));

		httpPostAsync(ActionConfigs.DYNAMIC, nvps, submitHandler, true);
	}

	//请求服务器结果回调
	private AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject obj;
			try {
				// Only a 200 reply with a non-empty body is parsed; anything else is just logged
				// with its status code.
				if (statusCode == 200 && null != responseBody && responseBody.length > 0) {
					MyLog.i("hxj" + new String(responseBody));
					obj = new JSONObject(new String(responseBody));
					//获取结果代码
					int resultCode = obj.optInt("code");
					// Code 1 is the only outcome that sets RESULT_OK and closes the screen. Code 0
					// shows a failure toast and keeps the text for another try, and any other code
					// is only logged.
					if (resultCode == 1) {
						MyLog.i("hxj",getStringById(R.string.success));
						showToast(mContext, getStringById(R.string.submit_success));
						// 设置结果代码
						setResult(RESULT_OK);
						//结束Activity
						finish();
					} else if (resultCode == 0) {
						MyLog.i("hxj", getStringById(R.string.failure));
						showToast(mContext, getStringById(R.string.submit_failure));
					} else {
						MyLog.i("hxj", getStringById(R.string.exception));
					}

					if(JsonUtils.isExistObj(obj,"msg")){
						MyLog.i("hxj", obj.optString("msg"));
					}

				} else {
					MyLog.i("hxj", "statusCode=" + statusCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			MyLog.i("hxj", getStringById(R.string.get_data_failure));
			// The isFinishing checks stop dialogs and error prompts from being shown on an
			// activity that is already closing, for example after finish() on code 1.
			if (!isFinishing()) {
				httpFail(mContext);
			}
		}

		@Override
		public void onStart() {
			if (!isFinishing()){
				startProgressDialog(mContext, getResources().getString(R.string.get_data));
			}
		}

		@Override
		public void onFinish() {
			if (!isFinishing()){
				stopProgressDialog(mContext);
			}
			// This runs on every outcome, success or failure, and undoes the disable done in the
			// click listener.
			sendBtn.setEnabled(true);
			MyLog.i("hxj", getStringById(R.string.get_data_finish));
		}
	};

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results are handled only on RESULT_OK, while a return from preview
        // refreshes the picture list whatever the result code is.
        switch (requestCode) {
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
			// imgList is a static field, so without this the pictures would outlive this screen.
			// It is left null afterwards, not empty.
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
	}

}
