/*
 * Shows a swipeable full-screen pager of feature images, starting at the "index" extra. The
 * FeatureDetailItem list from the "list" extra is copied into the static SavePicture.imgList as
 * image URLs, and that list backs the pager adapter. Page changes update the "n/total" title and
 * the description from featureList at the same position. A tap reported by the adapter shows or
 * hides both the title bar and the description. onDestroy empties and clears the static list.
 */
package com.elnevex.hxj.view.feature.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.custom.HackyViewPager;
import com.elnevex.hxj.view.feature.adapter.FeatureShowImageAdapter;
import com.elnevex.hxj.view.feature.model.FeatureDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName FeatureShowImageActivity
 * 精选图片显示
 */
public class FeatureShowImageActivity extends BaseListActivity {

    private Context mContext;

    /**滑动图片控件*/
    private HackyViewPager imageViewPager;

    /**是否展示标题栏*/
    private boolean isShowTitle = true;

    /**标签child*/
    private RelativeLayout titleRtLayout;

    /**图片描述*/
    private TextView descText;

    /**当前位置*/
    private int index;

    private List<FeatureDetailItem> featureList;

    private FeatureShowImageAdapter imageAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_show_image_activity);

        mContext = this;

        // "index" defaults to 0 when absent, as when opened from FeatureFragment.
        featureList = (List<FeatureDetailItem>) getIntent().getSerializableExtra("list");
        index = getIntent().getIntExtra("index", 0);
        initTitle("");
        initView();
    }

    private void initView() {
        // The shared static list is rebuilt on every launch and holds only each item's image URL,
        // added in featureList order.
        SavePicture.imgList = new ArrayList<ImageItem>();
        for (int i = 0; i < featureList.size(); i++) {
            SavePicture.imgList.add(new ImageItem(null, featureList.get(i).getImageurl()));
        }

        imageViewPager = (HackyViewPager) findViewById(R.id.imageViewPager);
        descText = (TextView) findViewById(R.id.descText);
        titleRtLayout = (RelativeLayout) findViewById(R.id.titleRtLayout);

        if (SavePicture.imgList != null && SavePicture.imgList.size() > 0) {
            // Positions are shown 1-based: index 2 of five images gives "3/5".
            titleText.setText((index + 1) + "/" + SavePicture.imgList.size());

            imageAdapter = new FeatureShowImageAdapter(SavePicture.imgList,mContext);
            imageViewPager.setAdapter(imageAdapter);
            // Passing false jumps straight to the starting page without the smooth-scroll
            // animation.
            imageViewPager.setCurrentItem(index, false);
        }

        imageViewPager.setOnPageChangeListener(onPageChangeListener);

        // With no pictures there is no adapter and no description to show.
        if (imageAdapter != null) {
            imageAdapter.setOnClickCallBackListener(listener);

            descText.setText(featureList.get(index).getImagedescription());
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // imgList was built in featureList order, so one position indexes both lists.
            titleText.setText((position + 1)+"/"+SavePicture.imgList.size());
            descText.setText(featureList.get(position).getImagedescription());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private FeatureShowImageAdapter.OnClickCallBackListener listener = new FeatureShowImageAdapter.OnClickCallBackListener() {

        @Override
        public void onListener() {
            // Each tap flips the flag, so the title bar and description alternate between shown
            // and hidden together.
            isShowTitle = !isShowTitle;
            if (isShowTitle) {
                titleRtLayout.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
            } else {
                titleRtLayout.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list is emptied and set to null so it is not held after this screen ends.
        if (SavePicture.imgList != null) {
            SavePicture.imgList.clear();
            SavePicture.imgList = null;
        }
    }
}
