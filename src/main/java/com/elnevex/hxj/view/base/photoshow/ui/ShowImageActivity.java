/*
 * Shows the shared SavePicture.imgList full-screen in a pager, starting at the intent's "index"
 * extra (0 if absent) and titling the screen "current/total". On destroy it empties the list and
 * sets the shared field to null, which also empties it for any other holder of the same list
 * object.
 */
package com.elnevex.hxj.view.base.photoshow.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.elnevex.hxj.R;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.base.photoshow.adapter.ShowImageAdapter;
import com.elnevex.hxj.view.custom.HackyViewPager;

/**
 * 显示图片
 */
public class ShowImageActivity extends BaseListActivity {
	private Context mContext;
	private HackyViewPager imageViewPager;
	private ShowImageAdapter imageAdapter = null;
	private int index;//索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		mContext = this;
		index=getIntent().getIntExtra("index", 0);
		initTitle("");
		initView();
	}

	private void initView() {
		imageViewPager = (HackyViewPager) findViewById(R.id.imageViewPager);
		// With no images no adapter is set, but the page listener and the jump to index still run.
		if (SavePicture.imgList != null && SavePicture.imgList.size() > 0) {
			titleText.setText("1/" + SavePicture.imgList.size());
			imageAdapter = new ShowImageAdapter(SavePicture.imgList, mContext);
			imageViewPager.setAdapter(imageAdapter);
		}
		imageViewPager.setOnPageChangeListener(onPageChangeListener);
		imageViewPager.setCurrentItem(index,false);
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Pages are zero-based, so index 2 of 5 images shows "3/5".
			titleText.setText((index + 1) + "/" + SavePicture.imgList.size());
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(SavePicture.imgList!=null){
			SavePicture.imgList.clear();
			SavePicture.imgList=null;
		}
	}
}
