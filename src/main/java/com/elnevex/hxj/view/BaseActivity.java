/*
 * Base for the app's activities. Subclasses set their own layout and call initTitle to bind the
 * shared title bar. Requests go through httpPostAsync, which packs the parameters into one
 * encrypted "data" field and can attach pictures staged in SavePicture.imgList. One progress
 * dialog at a time is tracked: startProgressDialog opens it, and stopProgressDialog or httpFail
 * closes it, with httpFail also showing the network-failure prompt.
 */
package com.elnevex.hxj.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.httpconn.AsyncHttp;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.FileUtil;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.custom.MyProgressDialog;
import com.elnevex.hxj.view.custom.ToastCustom;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有界面的基类：标题栏、网络请求、等待框和提示。与BaseFragment对应，onCreate中不设置布局。
 */
public abstract class BaseActivity extends FragmentActivity {
	protected Context mContext;
	protected TextView titleText;
	protected TextView titleLeftText;
	protected ImageView titleLeftImg;
	protected TextView titleRightText;
	protected ImageView titleRightImg;

	private MyProgressDialog myProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * Call this after the layout is set; the layout must contain the title ids, because titleText
	 * and titleLeftText are used without null checks. Subclasses can replace the left text's
	 * default finish listener afterwards.
	 */
	protected void initTitle(String title) {
		titleText = (TextView) findViewById(R.id.titleText);
		titleLeftText = (TextView) findViewById(R.id.titleLeftText);
		titleLeftImg = (ImageView) findViewById(R.id.titleLeftImg);
		titleRightText = (TextView) findViewById(R.id.titleRightText);
		titleRightImg = (ImageView) findViewById(R.id.titleRightImg);

		titleText.setText(title);
		// 标题左侧默认返回上一页
		titleLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the result is assigned.
		return (T) findViewById(id);
	}

	protected void httpPostAsync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttp.getInstance().post(url, params, responseHandler);
	}

	/**
	 * 所有参数放入一个JSON对象，加密后作为"data"字段发送；isUploadPicture为true时，
	 * SavePicture.imgList中的每张图片以其名称作为文件字段上传。
	 */
	protected void httpPostAsync(String url, List<NameValuePair> params, AsyncHttpResponseHandler responseHandler,
			boolean isUploadPicture) {
		MyLog.i("hxj", "httpPostAsync url:" + url);
		RequestParams mParams = new RequestParams();
		JSONObject paramObject = new JSONObject();
		// Every value is stored as a string, and a repeated name keeps only its last value because
		// JSONObject.put replaces it.
		for (NameValuePair pair : params) {
			try {
				paramObject.put(pair.getName(), pair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mParams.put("data", StringUtil.getEncryptedData(paramObject.toString()));
		// Pictures come from the static SavePicture.imgList, so it must be filled before the call.
		// Each picture's name serves as both form field and file name, and pictures that yield no
		// stream are left out.
		if (isUploadPicture && SavePicture.imgList != null) {
			for (ImageItem imgItem : SavePicture.imgList) {
				InputStream inStream = ImageUtil.bitmapToInputStream(imgItem.getBitmap());
				if (inStream != null) {
					mParams.put(imgItem.getPhotoName(), inStream, imgItem.getPhotoName());
				}
			}
		}
		AsyncHttp.getInstance().post(url, mParams, responseHandler);
	}

	protected void httpPostAsync(String url, List<NameValuePair> params, AsyncHttpResponseHandler responseHandler) {
		httpPostAsync(url, params, responseHandler, false);
	}

	/**
	 * 显示正在加载的等待提示框；前一个未关闭的等待框先关闭
	 */
	public void startProgressDialog(Context context, String content) {
		// Closing first keeps only one dialog in myProgressDialog, so a second start cannot leave
		// an earlier dialog on screen with no reference to dismiss it.
		stopProgressDialog(context);
		try {
			myProgressDialog = MyProgressDialog.createDialog(context);
			myProgressDialog.setMessage(content).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止显示等待提示框，没有等待框时不做任何事
	 */
	public void stopProgressDialog(Context context) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
			myProgressDialog = null;
		}
	}

	/**
	 * 网络请求失败：关闭等待框，提示网络连接失败
	 */
	public void httpFail(Context context) {
		stopProgressDialog(context);
		OpenDialog.getInstance().showDialog(context, getStringById(R.string.network_connection_fails));
	}

	public void showToast(Context context, String content) {
		ToastCustom.makeText(context, content, 1.0).show();
	}

	public void showToast(Context context, String content, int phoId) {
		ToastCustom.makeText(context, phoId, content, 1.0).show();
	}

	protected String getStringById(int id) {
		return getResources().getString(id);
	}

	/**
	 * 把内容写入SD卡的Hxj/log目录下的文件，用于调试
	 */
	protected void writeLog(String fileName, String content) {
		String path = FileUtil.getSDCardPath() + "/Hxj/log/" + fileName;
		// createDir receives the whole file path. When it reports false, or there is no SD card
		// path, nothing is written.
		if (StringUtil.isEmpty(FileUtil.getSDCardPath()) || !FileUtil.createDir(path)) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
