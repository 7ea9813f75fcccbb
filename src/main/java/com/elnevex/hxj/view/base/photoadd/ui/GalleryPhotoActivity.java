/*
 * Shows the photos of one album, picked by index into SavePicture.galleryImageList, in a grid
 * whose ImageGridAdapter tracks the selected photos as paths in its map. Both the cancel title
 * button and the complete button turn each selected path into an ImageItem with a scaled bitmap
 * and append it to the shared static SavePicture.picImgList. Only complete then copies picImgList
 * entries into SavePicture.imgList, up to nine, and returns RESULT_OK. The adapter reports its
 * selection count through TextCallback and is handed mHandler, whose message 0 shows the
 * nine-image toast.
 */
package com.elnevex.hxj.view.base.photoadd.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoadd.adapter.ImageGridAdapter;
import com.elnevex.hxj.view.base.photoadd.model.PhotoInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ClassName: GalleryPhotoActivity
 * Function: 相册的照片列表界面
 *
 */
public class GalleryPhotoActivity extends BaseActivity{
	private GridView photoGrid;
	private Button completeBtn;
	private ImageGridAdapter adapter;// 自定义的适配器
	/**
	 * Index of the album in SavePicture.galleryImageList, or -1 when the intent carries none.
	 */
	private int gallerySubscript;
	private Context mContext;
	private List<PhotoInfo> dataList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_photo_activity);
		mContext = this;
		initTitle(getString(R.string.photograph));
		titleLeftText.setText(getResources().getString(R.string.cancel));
		titleLeftText.setOnClickListener(onClickListener);
		initView();
	}

	private void initView() {
		dataList = new ArrayList<PhotoInfo>();
		// With no extra the default -1 keeps dataList as the empty list above, so the grid shows
		// nothing.
		gallerySubscript = getIntent().getIntExtra("gallerySubscript", -1);
		if(gallerySubscript >= 0) {
			// dataList becomes whatever getList returns for that album, so the adapter works on
			// that list.
			dataList = SavePicture.galleryImageList.get(gallerySubscript).getList();
		}
		photoGrid = (GridView)findViewById(R.id.photoGrid);
		// A transparent selector hides the grid's default press highlight.
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList, mHandler);
		photoGrid.setAdapter(adapter);
		completeBtn = (Button)findViewById(R.id.completeBtn);
		completeBtn.setOnClickListener(onClickListener);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback(){
            public void onListen(int count){
            	// The adapter's count is added to images already in picImgList, so the button
            	// shows the total; for example, 3 already kept plus 2 selected shows 5.
            	int tempCount = SavePicture.picImgList.size() + count;
                completeBtn.setText(getString(R.string.left_parenthesis_complete) + tempCount + getString(R.string.right_parenthesis_complete));
            }
        });
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		    	// Selection is handled inside the adapter; a tap here only redraws the grid.
		    	adapter.notifyDataSetChanged();
            }
        });
	}
	
	/**
	 * Created during construction, so it is bound to the main thread's looper and can update the
	 * UI.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast(mContext, getResources().getString(R.string.up_to_nine), 400);
				break;
			}
		};
	};
	
	/**
	 * 各个功能按钮点击事件响应
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeftText:
				// Copies the selected paths out of the adapter's map; their order follows the
				// map's iteration order.
				ArrayList<String> list = new ArrayList<String>();
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					list.add(it.next());
				}
				for(int i = 0; i < list.size(); i++) {
					try {
						ImageItem image = new ImageItem();
						image.setImgURL("file://" + list.get(i));
						image.setBitmap(ImageUtil.getAlbumsSuitableBigBitmap(mContext, Uri.parse(list.get(i))));
						image.setPhotoName(ImageUtil.getPhotoName());
						SavePicture.picImgList.add(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cancel leaves without setting a result, but the images added above stay in
				// picImgList.
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case R.id.completeBtn:
				ArrayList<String> selectList = new ArrayList<String>();
				Collection<String> selectC = adapter.map.values();
				Iterator<String> selectIt = selectC.iterator();
				for (; selectIt.hasNext();) {
					selectList.add(selectIt.next());
				}
				for(int i = 0; i < selectList.size(); i++) {
					try {
						ImageItem image = new ImageItem();
						image.setImgURL("file://" + selectList.get(i));
						image.setBitmap(ImageUtil.getAlbumsSuitableBigBitmap(mContext, Uri.parse(selectList.get(i))));
						image.setPhotoName(ImageUtil.getPhotoName());
						SavePicture.picImgList.add(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Copies picImgList entries in order until imgList holds nine; for example, with 7
				// in imgList and 4 in picImgList, only the first two are added.
				for(int i = 0; i < SavePicture.picImgList.size(); i++) {
					if(SavePicture.imgList.size() < 9) {
						SavePicture.imgList.add(SavePicture.picImgList.get(i));
					}
				}
				// RESULT_OK lets the caller know imgList may have grown.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};
}
