/*
 * Shows images full screen in a pager, taken from one of three SavePicture sources chosen by the
 * operateTag extra. "single" uses mImage, "screenShot" wraps each bitmap of screenBmpList in a
 * DynamicAdItem, and any other tag uses imgList. The items are copied into the local mList, and
 * deleting removes the pager's current index from both mList and the source, so the two must keep
 * the same order. The title shows "page/total"; changing page hides the translucent title bar and
 * a delete shows it again.
 */
package com.elnevex.hxj.view.base.photoadd.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.DynamicAdItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.OpenDialog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.base.photoadd.adapter.ImagePreviewAdapter;
import com.elnevex.hxj.view.custom.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: ImagePreviewActivity
 * Function: 图片预览界面
 */
public class ImagePreviewActivity extends BaseListActivity{
	private Context mContext;
	private RelativeLayout rl_title;
	private HackyViewPager viewpager;
	/**
	 * Chooses the image source and which shared list a delete also changes.
	 */
	private String operateTag;// 操作类型
	private List<BaseItem> mList = null;
	/**
	 * Starting page index from the intent; out of range falls back to the first page.
	 */
	private int currentItem;
	private ImagePreviewAdapter previewAdapter = null;
    /**
     * Set from the "isEdit" extra; only when true is the delete icon made visible.
     */
    private boolean isEdit = false;// 是否支持编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_activity);
		mContext = this;
		initTitle("");
		initView();
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		rl_title = (RelativeLayout)findViewById(R.id.titleRtLayout);
		// 150/255 gives an alpha of about 0.59, so the image shows through the title bar.
		rl_title.setAlpha(150 / 255f);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		titleRightImg.setImageResource(android.R.drawable.ic_menu_delete);
		if(isEdit) {
			titleRightImg.setVisibility(View.VISIBLE);
		}
		
		viewpager = (HackyViewPager)findViewById(R.id.viewpager);
		currentItem = getIntent().getIntExtra("currentItem", 0);
		operateTag = getIntent().getStringExtra("operateTag");
		mList = new ArrayList<BaseItem>();
		if(!StringUtil.isEmpty(operateTag) && "single".equals(operateTag)) {// 单独一条动态图片
			if(SavePicture.mImage != null) {
				mList.add(SavePicture.mImage);
			}
		} else if(!StringUtil.isEmpty(operateTag) && "screenShot".equals(operateTag)) {// 发送广告(截屏获取)
			if(SavePicture.screenBmpList != null) {
				for(int i = 0; i < SavePicture.screenBmpList.size(); i++) {
					// Wrapping each bitmap lets screenshots share the BaseItem list with the other
					// sources.
					DynamicAdItem item = new DynamicAdItem();
					item.setBitmap(SavePicture.screenBmpList.get(i));
					mList.add(item);
				}
			}
		} else {
			if(SavePicture.imgList != null) {// 图片集合
				mList.addAll(SavePicture.imgList);
			}
		}

		// With no items no adapter is set, and the title stays as initTitle("") left it.
		if(mList != null && mList.size() > 0) {
			previewAdapter = new ImagePreviewAdapter(mList, mContext, rl_title);
			viewpager.setAdapter(previewAdapter);
			if(currentItem < mList.size()) {
				viewpager.setCurrentItem(currentItem, true);
				// currentItem+1 is added before the string join, so index 2 of 4 items shows
				// "3/4".
				titleText.setText(currentItem+1 + "/" + mList.size());
			} else {
				// For example, currentItem 5 with 3 items leaves the pager on page 0 and shows
				// "1/3".
				titleText.setText("1" + "/" + mList.size());
			}
		}
		viewpager.setOnPageChangeListener(onPageChangeListener);
		viewpager.setClickable(true);
		// 删除
		titleRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No dialog is shown once the activity is finishing.
				if(!isFinishing()) {
					OpenDialog.getInstance().showTwoBtnListenerDialog(mContext, mContext.getResources().getString(R.string.delete_or_not),
							mContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The result is set before removing, so the caller learns of
									// any deletion even if this closes next.
									setResult(RESULT_OK);
									// remove(int) deletes by position; the pager index is read
									// again below before notifyDataSetChanged, so the same
									// position is removed from the source.
									mList.remove(viewpager.getCurrentItem());
									if(!StringUtil.isEmpty(operateTag) && "single".equals(operateTag)) {
										if(SavePicture.mImage != null) {
											SavePicture.mImage = null;
										}
									} else if(!StringUtil.isEmpty(operateTag) && "screenShot".equals(operateTag)) {
										// The size check keeps the removal within screenBmpList's
										// bounds.
										if(SavePicture.screenBmpList != null && SavePicture.screenBmpList.size() > viewpager.getCurrentItem()) {
											SavePicture.screenBmpList.remove(viewpager.getCurrentItem());
										}
									} else {
										if(SavePicture.imgList != null && SavePicture.imgList.size() > viewpager.getCurrentItem()) {
											SavePicture.imgList.remove(viewpager.getCurrentItem());
										}
									}
									
									// Deleting the last image closes the preview.
									if(mList.size() == 0) {
										finish();
									} else {
										previewAdapter.notifyDataSetChanged();
										rl_title.setVisibility(View.VISIBLE);
										// The title is rebuilt from the pager's current page.
										if(viewpager.getCurrentItem() < mList.size()) {
											titleText.setText(viewpager.getCurrentItem() + 1 + "/" + mList.size());
										} else {
											titleText.setText("1" + "/" + mList.size());
										}
									}
								}
							}, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				}
			}
		});
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// position is zero-based, so page 0 of 4 shows "1/4"; each page change also hides the
			// title bar.
			titleText.setText(position+1 + "/" + mList.size());
			rl_title.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mList is its own ArrayList, so clearing it leaves the SavePicture lists untouched.
		if(mList != null) {
			mList.clear();
			mList = null;
		}
	}
}
