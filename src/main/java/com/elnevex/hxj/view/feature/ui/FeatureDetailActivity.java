/*
 * Shows the images of one featured room: a header image from the "showimageurl" extra sits above a
 * list of FeatureDetailItem rows from the "list" extra. The base class's list, adapter and
 * listView are shared by these steps, so the adapter and loader are created before the list is
 * filled and the header added. Tapping an image row opens FeatureShowImageActivity on the whole
 * list at that image.
 */
package com.elnevex.hxj.view.feature.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.feature.adapter.FeatureDetailListAdapter;
import com.elnevex.hxj.view.feature.model.FeatureDetailItem;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName FeatureDetailActivity
 * 精选详情页：extra list为房间图片(FeatureDetailItem)，showimageurl为头部图片
 */
public class FeatureDetailActivity extends BaseListActivity{

    private UniversalImageLoader imgLoader;

    /**头部图片*/
    private ImageView headRoomImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_detail_activity);

        initView();
        initListView();
        // The "list" extra is expected to be a serialized List of FeatureDetailItem; it is
        // appended to the base list after initListView has run.
        list.addAll((List<FeatureDetailItem>) getIntent().getSerializableExtra("list"));
        initHeadView();
        setListViewListener();
    }

    private void initView() {
        initTitle(getResources().getString(R.string.feature_detail));
        adapter = new FeatureDetailListAdapter(mContext);
        imgLoader = new UniversalImageLoader(mContext);
    }

    private void setListViewListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前两行为列表头部
                if (position > 1) {
                    Intent intent = new Intent(FeatureDetailActivity.this, FeatureShowImageActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    // The list view counts two header rows before the images, so subtracting 2
                    // turns a view position into a list index: tapping position 2 opens the pager
                    // at image 0, position 5 at image 3.
                    intent.putExtra("index", position - 2);
                    startActivity(intent);
                }
            }
        });
    }

    private void initHeadView() {
        View headView = LayoutInflater.from(mContext).inflate(R.layout.feature_detail_head_layout, null);
        headRoomImg = (ImageView) headView.findViewById(R.id.headRoomImg);
        // The header image URL comes from the "showimageurl" extra, with the default logo drawable
        // passed to the loader.
        imgLoader.imgLoader(getIntent().getStringExtra("showimageurl"), headRoomImg, R.drawable.bg_defaut_logo_image, false);
        listView.addHeaderView(headView);
    }


}
