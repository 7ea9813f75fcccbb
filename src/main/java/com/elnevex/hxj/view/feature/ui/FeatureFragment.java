/*
 * Shows the featured list in a tab and lets a logged-in user praise an entry. On view creation,
 * rows cached in shared preferences are shown first, then getData requests fresh rows; a good
 * response overwrites the cache and replaces the list. A praise tap goes through the adapter
 * callback, which records the tapped view and row in fields before submitPraiseData posts.
 * submitHandler later reads those fields to mark that row as praised. Both handlers show a
 * progress dialog for the request and skip UI work once the activity is finishing.
 */
package com.elnevex.hxj.view.feature.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.config.ActionConfigs;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.system.MyApplication;
import com.elnevex.hxj.util.JsonUtils;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.SharedPrefsHelper;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListFragment;
import com.elnevex.hxj.view.home.ui.MyWebViewActivity;
import com.elnevex.hxj.view.feature.adapter.FeatureListAdapter;
import com.elnevex.hxj.view.feature.model.FeatureItem;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName FeatureFragment
 * 精选
 */
public class FeatureFragment extends BaseListFragment {

    /**精选数据*/
    private static final String FEATURE_CACHE_DATA = "Feature_cache_data";

    private SharedPrefsHelper sharedprefsHelper;
    /**
     * Written by the praise callback just before a request is sent and read back by submitHandler
     * on success; they hold only the most recent praise request.
     */
    private int operatePosition;

    private View praiseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        sharedprefsHelper = new SharedPrefsHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View featureView = inflater.inflate(R.layout.feature_fragment, container, false);

        initView(featureView);
        setListViewListener();
        // Cached rows are shown before the network call so the list is filled at once; a
        // successful getData response later replaces them.
        readCacheShow();
        getData();

        return featureView;
    }

    private void initView(View view) {
        initTitle(view, getResources().getString(R.string.feature));
        titleLeftText.setVisibility(View.GONE);
        adapter = new FeatureListAdapter(mActivity);
        ((FeatureListAdapter) adapter).setOnPraiseCallBack(listener);
        initListView(view);
    }

    /**
     * Reads the last raw response saved by responseHandler and rebuilds the list from its "rows"
     * array, using the same parsing as the network path.
     */
    private void readCacheShow() {
        String jsonData = sharedprefsHelper.getStringValue(FEATURE_CACHE_DATA);

        try {
            // No cache, as on first launch, only logs and leaves the list empty until getData
            // answers.
            if (StringUtil.isEmpty(jsonData)) {
                MyLog.i("---精选没有缓存---");
            } else {
                MyLog.i("---精选读取缓存---");

                JSONObject obj = new JSONObject(jsonData);
                if (JsonUtils.isExistObj(obj, "rows")) {
                    JSONArray array = obj.optJSONArray("rows");
                    // Clearing first makes the cached rows replace the list instead of being
                    // appended to it.
                    if (list.size() > 0) {
                        list.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new FeatureItem(array.optJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The request is sent whether or not the user is logged in; the token is added only for a
     * logged-in user.
     */
    private void getData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "getChoiceList"));

        if (MyApplication.getInstance().isHasLogin()) {
            params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
        }

        httpPostAsync(ActionConfigs.BASIC_DATA, params, responseHandler);
    }

    protected void setListViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 第一行为列表头部
                if (position > 0) {
                    Intent intent = new Intent(mActivity, FeatureShowImageActivity.class);
                    // Position 0 is the header, so the row index is position - 1: position 3 opens
                    // row 2. Only that row's detail list is passed, with no "index" extra, so the
                    // image pager opens at its first image.
                    intent.putExtra("list", (Serializable) ((FeatureItem) list.get(position - 1)).getFeatureDetailList());
                    startActivity(intent);
                }
            }
        });
    }

    private void enterWebView(String url, String title) {
        Intent intent = new Intent(mActivity, MyWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Only a 200 status with a non-empty body is parsed; any other status is just logged.
            if (statusCode == HttpStatus.SC_OK && responseBody != null && responseBody.length > 0) {
                MyLog.i("hxj" + new String(responseBody));
                try {
                    String jsonData = new String(responseBody);
                    // The raw text is cached before parsing, so the next readCacheShow gets
                    // exactly this response.
                    sharedprefsHelper.putStringValue(FEATURE_CACHE_DATA, jsonData);
                    JSONObject obj = new JSONObject(jsonData);
                    // Without a "rows" entry the list keeps its current contents, which may be the
                    // cached rows.
                    if (JsonUtils.isExistObj(obj, "rows")) {
                        JSONArray array = obj.optJSONArray("rows");
                        if (list.size() > 0) {
                            list.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new FeatureItem(array.optJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MyLog.i("statusCode=" + statusCode);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            MyLog.i("hxj", getStringById(R.string.get_data_failure));
            // The failure handling and the dialog calls below are skipped once the activity is
            // finishing.
            if (!mActivity.isFinishing()) {
                httpFail();
            }
        }

        @Override
        public void onStart() {
            if (!mActivity.isFinishing()) {
                startProgressDialog(getResources().getString(R.string.get_data));
            }
        }

        @Override
        public void onFinish() {
            if (!mActivity.isFinishing()) {
                stopProgressDialog();
            }
            MyLog.i("hxj", getStringById(R.string.get_data_finish));
        }
    };

    /**
     * Always sends the token; it is called only from the praise callback after its login check.
     */
    private void submitPraiseData(String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("operateType", "saveChoicepraise"));
        params.add(new BasicNameValuePair("token", UserPrefs.getToken()));
        params.add(new BasicNameValuePair("choiceid", id));

        httpPostAsync(ActionConfigs.BASIC_DATA, params, submitHandler);
    }

    private AsyncHttpResponseHandler submitHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                if (statusCode == HttpStatus.SC_OK && responseBody != null && responseBody.length > 0) {
                    MyLog.i("hxj" + new String(responseBody));
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // optInt gives 0 when "code" is absent or not a number, so such a response
                    // takes the failure branch.
                    int resultCode = obj.optInt("code");
                    if (resultCode == 1) {// 成功
                        MyLog.i("hxj", getStringById(R.string.success));
                        showToast(mActivity, getStringById(R.string.submit_success));

                        // The row is found by operatePosition, which the praise callback set just
                        // before this request.
                        FeatureItem item = (FeatureItem) list.get(operatePosition);
                        item.setIspraise("1");
                        // The count is stored as a string, so it is parsed, incremented and turned
                        // back into text: "12" becomes "13".
                        item.setNumber((Integer.parseInt(item.getNumber()) + 1) + "");
                        // The tapped praise view is marked selected at once, and the adapter is
                        // then told to redraw the changed row.
                        praiseView.setSelected(true);
                        adapter.notifyDataSetChanged();
                    } else if (resultCode == 0) {// 失败
                        MyLog.i("hxj", getStringById(R.string.failure));
                        showToast(mActivity, getStringById(R.string.submit_failure) + ":" + obj.optString("msg"));
                    } else {// 出错
                        MyLog.i("hxj", getStringById(R.string.exception));
                        showToast(mActivity, getStringById(R.string.exception));
                    }

                    // The server message is logged whatever the result code was.
                    if (JsonUtils.isExistObj(obj, "msg")) {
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
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            MyLog.i("hxj", getStringById(R.string.get_data_failure));
            if (!mActivity.isFinishing()) {
                httpFail();
            }
        }

        @Override
        public void onStart() {
            if (!mActivity.isFinishing()) {
                startProgressDialog(getResources().getString(R.string.get_data));
            }
        }

        @Override
        public void onFinish() {
            if (!mActivity.isFinishing()) {
                stopProgressDialog();
            }
            MyLog.i("hxj", getStringById(R.string.get_data_finish));
        }
    };

    private FeatureListAdapter.OnPraiseCallBack listener = new FeatureListAdapter.OnPraiseCallBack() {

        @Override
        public void onPraiseListener(View view, int position) {
            // A user who is not logged in gets a toast and no request is sent.
            if (MyApplication.getInstance().isHasLogin()) {
                // Only an ispraise value of "0" allows praising; any other value shows the
                // cannot-praise toast.
                if (((FeatureItem) list.get(position)).getIspraise().equals("0")) {
                    praiseView = view;
                    operatePosition = position;
                    submitPraiseData(((FeatureItem) list.get(position)).getId());
                } else {
                    showToast(mActivity, getResources().getString(R.string.can_not_praise));
                }
            } else {
                showToast(mActivity, getResources().getString(R.string.please_login_first));
            }
        }
    };

}
