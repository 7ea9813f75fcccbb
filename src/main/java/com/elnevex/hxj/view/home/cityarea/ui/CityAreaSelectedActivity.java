/*
 * Lets the user pick a city in a left list and one of its areas in a right list, then returns both
 * to the caller. onCreate sets up the views and the right adapter, then posts an asynchronous
 * "getArea" request carrying the stored token. The response handler fills cityList, marks the
 * first city selected and shows that city's areas. Tapping a city records its index, moves the
 * selected flag to it and swaps the right list's data. Tapping an area returns "city" and "area"
 * extras with RESULT_OK. The handler's start and finish callbacks show and dismiss a progress
 * dialog around the request.
 */
package com.elnevex.hxj.view.home.cityarea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.home.cityarea.adapter.LeftCityAdapter;
import com.elnevex.hxj.view.home.cityarea.adapter.RightAreaAdapter;
import com.elnevex.hxj.view.home.cityarea.model.CityAreaItem;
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
 * @description 城市和区域
 */

public class CityAreaSelectedActivity extends BaseActivity {

    /**
     * 左侧城市列表
     */
    private ListView leftListView;
    /**
     * 右侧区域列表
     */
    private ListView rightListView;
    /**
     * 左侧城市列表数据
     */
    private List<CityAreaItem> cityList = new ArrayList<CityAreaItem>();
    /**
     * 左侧城市列表适配器
     */
    private LeftCityAdapter leftAdapter;
    /**
     * 右侧区域列表适配器
     */
    private RightAreaAdapter rightAdapter;
    
    /**
     * Index into cityList of the city whose areas the right list shows. It starts at 0 to match
     * the city the response handler selects by default, so an area tap works before any city tap.
     */
    private int currentCityIndex = 0;
    
    /**
     * Set only when an area is tapped, just before both values go into the result intent.
     */
    private String currentCity;
    private String currentArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_area_selected_activity);
        initView();
        getData();
    }

    /**
     * @methodsName: initView
     * @description: 初始化控件
     */
    private void initView() {
        initTitle(getStringById(R.string.city_area));
        leftListView = (ListView) findViewById(R.id.leftListView);
        rightListView = (ListView) findViewById(R.id.rightListView);
        // The right adapter exists from the start, while the left one is built only when data
        // arrives, so leftListView has no adapter until then.
        rightAdapter = new RightAreaAdapter(mContext);
        rightListView.setAdapter(rightAdapter);
        setListViewListener();
    }

    /**
     * @methodsName: setListViewListener
     * @description: 设置条目监听
     */
    private void setListViewListener() {
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              currentCityIndex = position;
                //修改状态
                for (int i = 0; i < cityList.size(); i++) {
                    cityList.get(i).setSelected(false);
                }
                cityList.get(position).setSelected(true);
                leftAdapter.notifyDataSetChanged();
                
                //更新右侧列表
                rightAdapter.setAreaList(cityList.get(position).getAreaList());
                rightAdapter.notifyDataSetChanged();
            }
        });
        
        rightListView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               //选择的城市及城市区域
                currentCity=cityList.get(currentCityIndex).getCity();
                // position indexes the area list of the city at currentCityIndex, which is the
                // list the right adapter was last given.
                currentArea=cityList.get(currentCityIndex).getAreaList().get(position);
             
                Intent intent = new Intent();
                intent.putExtra("city", currentCity);
                intent.putExtra("area", currentArea);
                setResult(RESULT_OK,intent );
                finish();
            }
        });
    }

    /**
     * @methodsName: getData
     * @description: 获取数据
     */
    private void getData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "getArea"));
        params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
        // responseHandler is a field set during construction, so it already exists when onCreate
        // reaches this call.
        httpPostAsync(ActionConfigs.BASIC_DATA, params, responseHandler);
    }

    /**
     * @description 网络返回数据处理 
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only a 200 status with a non-empty body is parsed; otherwise nothing is added and
            // both lists stay as they were.
            if (statusCode == 200 && responseBody != null && responseBody.length > 0) {
                MyLog.i("hxj" + new String(responseBody));
                try {
                    // new String(responseBody) decodes the bytes with the platform default
                    // charset.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // Without a "rows" entry nothing is added or shown.
                    if (JsonUtils.isExistObj(obj, "rows")) {
                        JSONArray jsonArray = obj.optJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Rows are appended to cityList rather than replacing it, so any
                            // further response adds to the cities already there.
                            cityList.add(new CityAreaItem(jsonArray.optJSONObject(i)));
                        }
                        // With no rows there is no first city to select, so the method stops
                        // before touching either adapter.
                        if (cityList.isEmpty()) {
                            return;
                        }
                        //选中第一个
                        cityList.get(0).setSelected(true);
                        // Built only the first time data arrives; later responses reuse the same
                        // adapter.
                        if(leftAdapter==null){
                            leftAdapter=new LeftCityAdapter(mContext, cityList);
                        }
                        leftListView.setAdapter(leftAdapter);
                        //默认显示第一个城市的区域 
                        rightAdapter.setAreaList(cityList.get(0).getAreaList());
                        rightAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            MyLog.i("hxj", getStringById(R.string.get_data_failure));
            // The isFinishing checks here and in onStart and onFinish keep dialogs from being
            // shown on an activity that is closing.
            if (!isFinishing()) {
                httpFail(mContext);
            }
        }

        @Override
        public void onStart() {
            if (!isFinishing()) {
                startProgressDialog(mContext, getResources().getString(R.string.get_data));
            }
        }

        @Override
        public void onFinish() {
            // The dialog is dismissed here, not in onSuccess or onFailure, so it closes after
            // either outcome.
            if (!isFinishing()) {
                stopProgressDialog(mContext);
            }
            MyLog.i("hxj", getStringById(R.string.get_data_finish));
        }

    };
}
