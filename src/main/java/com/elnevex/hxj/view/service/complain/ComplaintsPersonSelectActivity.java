/*
 * Shows the worker list fetched with getWorkerList, lets the user mark workers, and hands the
 * choice back to ComplainActivity. initView posts getPersonData once, and personDataHandler turns
 * each row of the reply into a ComplaintsPersonSelectItem in the inherited list. Row taps change
 * the items' selected flags, either exclusively or as toggles depending on the isSingleSelect
 * extra. The confirm text in the title bar packs the selected ids and names into two JSON array
 * strings and returns them as the activity result.
 */
package com.elnevex.hxj.view.service.complain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseSearchListActivity;
import com.elnevex.hxj.view.service.complain.adapter.ComplaintsPersonSelectAdapter;
import com.elnevex.hxj.view.service.complain.item.ComplaintsPersonSelectItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投诉的人员选择
 * 
 */
public class ComplaintsPersonSelectActivity extends BaseSearchListActivity {
	
	//是否选择人员
	private boolean isSelectPerson;
	//是否单选
	private boolean isSingleSelect;
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleRightText:
				// With an empty list the tap does nothing. Otherwise each id is wrapped as a
				// {"workerid": id} object and each name goes into a second array in the same
				// order, the pairing ComplainActivity depends on.
				int personSelectSum=list.size();
				if(personSelectSum>0){
					try {
						ComplaintsPersonSelectItem selectItem;
						JSONArray personIdArray=new JSONArray();
						JSONObject idObj;
						JSONArray personNameArray=new JSONArray();
						for(int i=0;i<personSelectSum; i++){
							selectItem = (ComplaintsPersonSelectItem) list.get(i);
							
							if(selectItem.isSelected()){
								idObj=new JSONObject();
								idObj.put("workerid", selectItem.getPersonId());
								personIdArray.put(idObj);
								
								//获取名字
								personNameArray.put(selectItem.getPersonName());
							}
						}
						
						if(personIdArray.length()>0){
							Intent complaintsIntent = new Intent();
							complaintsIntent.putExtra("personIds", personIdArray.toString());
							//名字
							complaintsIntent.putExtra("personNames", personNameArray.toString());
							// The result code is COMPLAIN_PERSON_SELECT, not RESULT_OK, because
							// that is the value ComplainActivity.onActivityResult checks for.
							setResult(ComplainActivity.COMPLAIN_PERSON_SELECT, complaintsIntent);
							finish();
						}else{
							showToast(mContext, getString(R.string.please_select_person));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			break;

			default:
				break;
			}
		}
	};
	
	private AsyncHttpResponseHandler personDataHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			// These dialog calls run without an isFinishing check.
			startProgressDialog(mContext,
					getString(R.string.get_data));
		}

		@Override
		public void onFinish() {
			stopProgressDialog(mContext);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject jsonObject;
			JSONArray dataArray;
			if (statusCode == 200 && null != responseBody && responseBody.length > 0) {
				MyLog.i("result:" + new String(responseBody));
				try {
					jsonObject = new JSONObject(new String(responseBody));
					// 获取返回数据
					if (jsonObject.optInt("code") == 1) {
						if (JsonUtils.isExistObj(jsonObject, "rows")) {
							dataArray = jsonObject.optJSONArray("rows");
							int personNum = dataArray.length();
							if (personNum > 0) {
								for (int i = 0; i < personNum; i++) {
									// 创建人员item
									ComplaintsPersonSelectItem personItem = new ComplaintsPersonSelectItem(
											dataArray.optJSONObject(i));
									list.add(personItem);
								}
							}
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			MyLog.i("Error：" + statusCode + "===" + error.getMessage());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaints_person_select_activity);
		initView();
	}

	@Override
	protected void initTitle(String titleText){
		super.initTitle(titleText);
		
		// The title's right-hand text is the only control that returns a selection. It is made
		// visible and wired up here, so every call to initTitle sets it up.
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(getString(R.string.confirm));
		titleRightText.setOnClickListener(onClickListener);
	}
	
	private void initView(){
		
		//从其他界面传来的值
		isSingleSelect=getIntent().getBooleanExtra("isSingleSelect", false);
		isSelectPerson=getIntent().getBooleanExtra("isSelectPerson", false);
		
		initTitle(getString(R.string.person_select));
		
		// Both flags are set on the adapter before initListView runs and before any data is
		// requested.
		adapter = new ComplaintsPersonSelectAdapter(mContext);
		((ComplaintsPersonSelectAdapter)adapter).setSelectPerson(isSelectPerson);
		//是否单选
		((ComplaintsPersonSelectAdapter)adapter).setSingleSelect(isSingleSelect);
		
		initListView();
		
		setOnItemClickListener();
		
		getPersonData();
	}
	
	private void setOnItemClickListener(){
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//仅在选择人员时处理点击
				if (isSelectPerson) {
					ComplaintsPersonSelectAdapter.ViewHolder viewHolder;
					ComplaintsPersonSelectItem item;
					if (isSingleSelect) {
						ComplaintsPersonSelectItem selectItem;
						for (int i = 0; i < list.size(); i++) {
							selectItem = (ComplaintsPersonSelectItem) list.get(i);
							// The list view's position is one ahead of the list index: tapping
							// position 3 selects list.get(2) and clears every other item.
							if (i != (position - 1)) {
								selectItem.setSelected(false);
							} else {
								selectItem.setSelected(true);
							}
						}
					} else {
						// In multi-select mode the row's checkbox is toggled first, and the item
						// then copies its new checked state, so the view and the data agree.
						viewHolder = (ComplaintsPersonSelectAdapter.ViewHolder) view.getTag();
						viewHolder.personSelectCkBox.toggle();
						item = (ComplaintsPersonSelectItem) list.get(position - 1);
						item.setSelected(viewHolder.personSelectCkBox.isChecked());
					}

					adapter.notifyDataSetChanged();

				}
			}
		});
	}
	
	//获取人员数据
	private void getPersonData(){
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("operateType",
				"getWorkerList"));
		nvps.add(new BasicNameValuePair("token", UserPrefs.getToken()));

		// This posts to the same COMPLAINT action that ComplainActivity submits to; only
		// operateType differs. It uses the three-argument form of httpPostAsync.
		httpPostAsync(ActionConfigs.COMPLAINT, nvps, personDataHandler);
	}

	@Override
	protected void search() {
		
	}
}
