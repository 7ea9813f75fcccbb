/*
 * Common base for the app's fragments. It binds title-bar views, passes GET, POST and file
 * requests to the shared AsyncHttp client, and keeps at most one loading dialog. mActivity is read
 * by the dialog, cancel and string helpers but is only assigned here as a fallback in the
 * network-failure dialog, so it must be set before those helpers run. The list-based POST
 * overloads build a JSON object from name/value pairs, encrypt it through StringUtil and send it
 * as the single "data" field.
 */
package com.elnevex.hxj.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.httpconn.AsyncHttp;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.custom.MyProgressDialog;
import com.elnevex.hxj.view.custom.ToastCustom;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
	protected Activity mActivity;
	protected TextView titleText;
	protected TextView titleLeftText;
	protected ImageView titleLeftImg;
	protected TextView titleRightText;
	protected ImageView titleRightImg;

	/**
	 * The five views are looked up in the given root, but only titleText gets a value. A root
	 * without titleText makes the setText call throw.
	 */
	protected void initTitle(View view, String title) {
		titleText = (TextView) view.findViewById(R.id.titleText);
		titleLeftText = (TextView) view.findViewById(R.id.titleLeftText);
		titleLeftImg = (ImageView) view.findViewById(R.id.titleLeftImg);
		titleRightText = (TextView) view.findViewById(R.id.titleRightText);
		titleRightImg = (ImageView) view.findViewById(R.id.titleRightImg);

		titleText.setText(title);
	}

	/**
	 * http异步请求
	 * 
	 * @param url
	 *            访问网络地址
	 * @param responseHandler
	 *            处理器
	 */
	protected void httpGetAsync(String url, AsyncHttpResponseHandler responseHandler) {
		AsyncHttp.getInstance().get(url, responseHandler);
	}

	protected void httpPostAsync(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		AsyncHttp.getInstance().post(url, params, responseHandler);
	}

	/**
	 * Works like the three-argument overload, and when isUploadPicture is true it also attaches
	 * each image from the shared SavePicture.imgList as a file part keyed by its photo name.
	 */
	protected void httpPostAsync(String url, List<NameValuePair> params, AsyncHttpResponseHandler responseHandler,
			boolean isUploadPicture) {
		MyLog.i("hxj", "httpPostAsync url:" + url);
		RequestParams mParams = new RequestParams();
		JSONObject paramObject = new JSONObject();
		// A pair whose name repeats an earlier one overwrites it in the JSON. If put throws
		// JSONException, the error is logged and that pair is left out.
		for (int i = 0; i < params.size(); i++) {
			NameValuePair mNameValuePair = params.get(i);
			MyLog.i("hxj", mNameValuePair.getName() + "--------" + mNameValuePair.getValue());
			try {
				paramObject.put(mNameValuePair.getName(), mNameValuePair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mParams.put("data", StringUtil.getEncryptedData(paramObject.toString()));
		// Images whose bitmap yields no stream are skipped silently. Images with the same photo
		// name share one part key.
		if (isUploadPicture && SavePicture.imgList != null && SavePicture.imgList.size() > 0) {
			for (int i = 0; i < SavePicture.imgList.size(); i++) {
				ImageItem imgItem = SavePicture.imgList.get(i);
				InputStream inStream = ImageUtil.bitmapToInputStream(imgItem.getBitmap());
				if (inStream != null) {
					MyLog.i("photoName:" + imgItem.getPhotoName());
					mParams.put(imgItem.getPhotoName(), inStream, imgItem.getPhotoName());
				}
			}
		}
		AsyncHttp.getInstance().post(url, mParams, responseHandler);
	}

	protected void httpPostAsync(String url, List<NameValuePair> params, AsyncHttpResponseHandler responseHandler) {
		MyLog.i("hxj", "httpPostAsync url:" + url);
		RequestParams mParams = new RequestParams();
		JSONObject paramObject = new JSONObject();
		for (int i = 0; i < params.size(); i++) {
			NameValuePair mNameValuePair = params.get(i);
			MyLog.i("hxj", mNameValuePair.getName() + "--------" + mNameValuePair.getValue());
			try {
				paramObject.put(mNameValuePair.getName(), mNameValuePair.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mParams.put("data", StringUtil.getEncryptedData(paramObject.toString()));
		AsyncHttp.getInstance().post(url, mParams, responseHandler);
	}

	protected void getImage(String url, BinaryHttpResponseHandler bHandler) {
		AsyncHttp.getInstance().getFile(url, bHandler);
	}

	protected void hideKeyBoard(Activity mActivity) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a window token from the focused view, so nothing happens when no view has
		// focus.
		if (mActivity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Does nothing when mActivity was never set.
	 */
	public void httpCancel() {
		if (mActivity != null) {
			AsyncHttp.getInstance().cancel(mActivity);
		}
	}

	/**
	 * The only handle to the current loading dialog. It is cleared on dismiss so that a later stop
	 * call is a no-op.
	 */
	private MyProgressDialog myProgressDialog = null;
	protected String progressContent = "";

	/**
	 * 显示正在加载的等待提示框
	 */
	public void startProgressDialog(String content) {
		// Dismissing first keeps an earlier dialog from staying on screen with no reference left
		// to close it.
		stopProgressDialog();
		this.progressContent = content;
		showProgressDialog(1);
	}

	/**
	 * 停止显示等待提示框
	 */
	public void stopProgressDialog() {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
			myProgressDialog = null;
		}
	}

	public void httpFail() {
		stopProgressDialog();
		showProgressDialog(257);
	}

	/**
	 * 弹出等待框
	 * 
	 * @param id
	 *            1为数据加载中，257为网络连接失败
	 */
	private void showProgressDialog(int id) {
		// The ids match the two callers: 1 comes from startProgressDialog and 257 from httpFail.
		// Any other id does nothing.
		switch (id) {
		case 1:
			// Failures while creating or showing the dialog, for example when mActivity is null,
			// are only logged. myProgressDialog may then hold an unshown dialog or stay null.
			try {
				myProgressDialog = MyProgressDialog.createDialog(mActivity);
				myProgressDialog.setMessage(progressContent).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 257:
			try {
				// Falls back to the hosting activity. If the fragment is detached this is still
				// null, and the resulting exception is caught and logged, so no dialog is shown.
				if (mActivity == null) {
					mActivity = BaseFragment.this.getActivity();
				}
				OpenDialog.getInstance().showDialog(mActivity,
						mActivity.getResources().getString(R.string.network_connection_fails));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	public void showToast(Context context, String content) {
		ToastCustom.makeText(context, content, 1.0).show();
	}

	public void showToast(Context context, String content, int phoId) {
		ToastCustom.makeText(context, phoId, content, 1.0).show();
	}

	/**
	 * Resolves through mActivity, so it needs mActivity set first.
	 */
	protected String getStringById(int id) {
		return mActivity.getResources().getString(id);
	}
}
