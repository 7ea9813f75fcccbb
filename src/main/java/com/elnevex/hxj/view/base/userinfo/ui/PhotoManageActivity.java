/*
 * Shows a grid of a user's photos taken from the "photolist" extra. initData copies each item's
 * URL and id into the static SavePicture.imgList, initView binds that list to PhotoGridAdapter,
 * and tapping a cell opens ShowImageActivity at that index. onResume redraws the grid, and
 * onDestroy empties and drops the shared lists.
 */
package com.elnevex.hxj.view.base.userinfo.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.base.userinfo.adapter.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoManageActivity extends BaseActivity {

	/** 图品的适配器 */
	private PhotoGridAdapter adapter;
	/** 图品列表控件 */
	private GridView photoGrid;
	/** 数据 */
	private List<ImageItem> photoUrlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_photo_activity);
		mContext = this;
		SavePicture.imgList = new ArrayList<ImageItem>();
		initTitle(getResources().getString(R.string.photo));
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid on every return, such as coming back from the image viewer.
		adapter.notifyDataSetChanged();
	}

	private void initData() {
		mContext = this;
		// Replaces the list made in onCreate; this is the list the grid is bound to.
		SavePicture.imgList = new ArrayList<ImageItem>();
		if (getIntent().getStringArrayListExtra("photolist") != null) {
			photoUrlList = (List<ImageItem>) getIntent().getSerializableExtra(
					"photolist");
			for (int i = 0; i < photoUrlList.size(); i++) {
				// Only the URL and id are copied into new ImageItem objects, so the grid's list is
				// separate from the intent's list.
				ImageItem imageItem = new ImageItem();
				imageItem.setImgURL(photoUrlList.get(i).getImgURL());
				imageItem.setImgId(photoUrlList.get(i).getImgId());
				SavePicture.imgList.add(imageItem);
			}
		}
	}

	/** 初始化参数 */
	private void initView() {
		// 生成动态图片生成显示界面
		photoGrid = (GridView) findViewById(R.id.photoGrid);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// photos keeps this list, so the click handler's later replacement of SavePicture.imgList
		// does not change what the adapter shows.
		final List<ImageItem> photos = SavePicture.imgList;
		adapter = new PhotoGridAdapter(mContext, photos);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions within the photo list open the viewer.
				if (position < photos.size()) {
					// ShowImageActivity empties and drops the list it shows, so it gets a copy.
					SavePicture.imgList = new ArrayList<ImageItem>(photos);
					Intent intent = new Intent(mContext,
							ShowImageActivity.class);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unlike PersonalInfomationActivity, this drops the shared list even when empty, which is
		// why that screen recreates it in onResume.
		if (SavePicture.imgList != null) {
			SavePicture.imgList.clear();
			SavePicture.imgList = null;
		}
		if (SavePicture.picImgList != null) {
			SavePicture.picImgList = null;
		}
	}
}
