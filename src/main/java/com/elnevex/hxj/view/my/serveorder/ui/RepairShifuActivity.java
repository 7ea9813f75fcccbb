/*
 * Shows one repair worker's profile above a list of comments about that worker. onCreate reads
 * workerid and title from the intent, sets the title and adapter, prepares the list and adds a
 * header holding the worker's details, then posts a getWorkerInfo request. The header must exist
 * before getData, because the response handler writes straight into the header's views. The
 * response's "data" object fills the header, and each entry of its "rows" array is appended to the
 * inherited list as a RepairCommentItem. Tapping the phone number opens a confirm dialog that
 * places a call.
 */
package com.elnevex.hxj.view.my.serveorder.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.my.serveorder.adapter.RepairShifuAdapter;
import com.elnevex.hxj.view.my.serveorder.model.RepairCommentItem;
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
 * 
 * @description: 报修师傅信息
 */
public class RepairShifuActivity extends BaseListActivity {
	private UniversalImageLoader imageLoader;
	/**
	 * Taken from the intent extras and sent unchanged as the request's workerid parameter.
	 */
	private String workerid;
	private String title;

	private RoundBitmapImageView avatarImg;
	private TextView nameText;
	private TextView orderCountText;
	private TextView phoneNumberText;
	private RatingBar starLevelRatBar;
	private TextView starNumText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_shifu_activity);
		workerid = getIntent().getStringExtra("workerid");
		title = getIntent().getStringExtra("title");

		imageLoader = new UniversalImageLoader(this);
		initView();
		initListView();
		addHeadLayout();
		getData();
	}

	private void initView() {
		// A missing or empty title falls back to the my_info string.
		if (StringUtil.isEmpty(title)) {
			initTitle(getStringById(R.string.my_info));
		} else {
			initTitle(title);
		}

		// The adapter is created here, ahead of initListView in onCreate.
		adapter = new RepairShifuAdapter(mContext);
	}

	private void addHeadLayout() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.repair_shifu_head_layout, null);
		nameText = (TextView) view.findViewById(R.id.nameText);
		orderCountText = (TextView) view.findViewById(R.id.orderCountText);
		phoneNumberText = (TextView) view.findViewById(R.id.phoneNumberText);
		starNumText = (TextView) view.findViewById(R.id.starNumText);
		starLevelRatBar = (RatingBar) view.findViewById(R.id.starLevelRatBar);
		avatarImg = (RoundBitmapImageView) view.findViewById(R.id.avatarImg);
		// As a header view, this layout occupies position 0 of the ListView, ahead of the comment
		// rows.
		listView.addHeaderView(view);

		phoneNumberText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is read back from the text view, so it is whatever the last response
				// set. toString drops the underline markup.
				final String phone = phoneNumberText.getText().toString().trim();
				
				OpenDialog.getInstance().showTwoBtnListenerDialog(mContext,
						getStringById(R.string.call_shifu),
						getStringById(R.string.phone_desc) + phone, 
						getStringById(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Dashes are stripped before building the tel: URI, so "12-34"
								// dials "1234". ACTION_CALL dials directly rather than opening the
								// dialer.
								String phoneNum = phone.replaceAll("-", "");
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phoneNum));
								startActivity(intent);
							}
						}, getStringById(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	private void getData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operateType", "getWorkerInfo"));
		params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
		params.add(new BasicNameValuePair("workerid", workerid));

		// responseHandler is declared below, but as an instance field it is initialized before
		// onCreate runs, so it is non-null here.
		httpPostAsync(ActionConfigs.ORDER, params, responseHandler);
	}
	
	private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			RepairCommentItem item;
			// Only a 200 status with a non-empty body is parsed; any other success response
			// changes nothing.
			if (statusCode == 200 && responseBody != null
					&& responseBody.length > 0) {
				MyLog.i("hxj" + new String(responseBody));
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtils.isExistObj(obj, "data")) {
						JSONObject headObj = obj.optJSONObject("data");
						nameText.setText(headObj.optString("realname"));
						orderCountText.setText(headObj.optString("orderCount"));
						phoneNumberText.setText(Html.fromHtml("<u>"
								+ headObj.optString("mobile") + "</u>"));
						// A missing or empty grade (no ratings yet) counts as 0.
						double rating = headObj.optDouble("grade", 0);
						// The grade passes through formatDouble with argument 1, and the result
						// feeds both the numeric label and the stars, so the two always agree.
						float newRating = (float) MathFormat.formatDouble(1, rating);
						starNumText.setText(newRating
								+ getStringById(R.string.grade_unit));
						starLevelRatBar.setRating(newRating);
						imageLoader.imgLoader(headObj.optString("headimage"),
								avatarImg, R.drawable.ic_default_avatar, false);
					}
					// Comments are appended without clearing the list first.
					if (JsonUtils.isExistObj(obj, "rows")) {
						JSONArray jsonArray = obj.optJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							item = new RepairCommentItem(jsonArray.optJSONObject(i));
							list.add(item);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (!isFinishing()) {
						httpFail(mContext);
					}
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
			// Each dialog call is guarded by isFinishing so no dialog is shown or dismissed on an
			// activity that is closing.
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


}
