/*
 * Drives an image-picking grid on a host activity, backed by the shared SavePicture.imgList that
 * other screens also read and may clear. The constructor binds the activity's R.id.gridView to a
 * fresh empty list. Tapping an existing cell opens ImagePreviewActivity, and tapping past the
 * list's end offers a choice that starts the camera or GalleryActivity. Each launch uses
 * startActivityForResult with one of the public request codes, so the host must route those
 * results back to resultFortakePhoto or resultForAlbum, which then refresh the adapter.
 */
package com.elnevex.hxj.view.base.photoadd.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.FileUtil;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoadd.adapter.AddImageGridAdapter;
import com.elnevex.hxj.view.base.photoadd.ui.GalleryActivity;
import com.elnevex.hxj.view.base.photoadd.ui.ImagePreviewActivity;
import com.elnevex.hxj.view.custom.MyGridView;
import com.elnevex.hxj.view.custom.MyListViewDialog;

import java.util.ArrayList;

public class AddPictureHelper {
	/**
	 * Request codes passed to startActivityForResult; the host's result handling has to match on
	 * these same values.
	 */
	public static final int PHOTOGRAPH = 101;
	public static final int ALBUM = 102;
	public static final int PREVIEW = 103;
	
	private BaseActivity mActivity;
	private MyGridView mGridView;
	private AddImageGridAdapter imageAdapter=null;
			
	/**
	 * The activity's content view must already be set, since the grid is found by id; this also
	 * replaces any existing shared list with an empty one.
	 */
	public AddPictureHelper(BaseActivity activity){
		mActivity=activity;
		initGridView();
	}
	
	private void initGridView(){
		mGridView=(MyGridView) mActivity.findViewById(R.id.gridView);
		SavePicture.imgList=new ArrayList<ImageItem>();
		imageAdapter=new AddImageGridAdapter(mActivity,SavePicture.imgList);
		mGridView.setAdapter(imageAdapter);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A position at or past the list's end is treated as the add cell, so it opens the
				// source dialog instead of a preview.
				if (SavePicture.imgList != null && position < SavePicture.imgList.size()) {
					Intent intent = new Intent();
					intent.setClass(mActivity, ImagePreviewActivity.class);
					intent.putExtra("isEdit", true);
					intent.putExtra("currentItem", position);
					mActivity.startActivityForResult(intent, PREVIEW);
				} else {
					String[] listString = mActivity.getResources().getStringArray(R.array.getPicArray);
					showGetPhotoDialog(listString);
				}
			}
		});
	}
	
	private void showGetPhotoDialog(String[] items){
		MyListViewDialog dialog=new MyListViewDialog.Builder(mActivity)
				.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getPhotoByType(which);
						dialog.cancel();
						imageAdapter.notifyDataSetChanged();
					}
				})
				.create();
		dialog.show();
	}
	
	/**
	 * The index is the tapped row of R.array.getPicArray: 0 starts the camera, 1 opens the
	 * gallery, and any other value does nothing.
	 */
	private void getPhotoByType(int type){
		switch (type) {
		case 0:
			ImageUtil.takePhoto(mActivity, FileUtil.getSDCardPath()+"/Hxj/images/", "photo.png", PHOTOGRAPH);
			break;
		case 1:
			Intent intent = new Intent(mActivity,GalleryActivity.class);
			mActivity.startActivityForResult(intent, ALBUM);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds with no count limit; once the shared list has been set to null elsewhere, the image is
	 * dropped silently.
	 */
	public void addPicture(ImageItem img){
		if (SavePicture.imgList != null) {
			SavePicture.imgList.add(img);
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetChanged(){
		imageAdapter.notifyDataSetChanged();
	}
	
	public void resultFortakePhoto(){//拍照后的回调
		// Adds the photo while the list holds fewer than 9 entries.
		if (SavePicture.imgList.size() < 9) {
			Bitmap bitmap = ImageUtil.getSuitableBigBitmap(mActivity,ImageUtil.PHOTO_GRAPH_PATH);
			ImageItem image = new ImageItem(bitmap, "file://" + ImageUtil.PHOTO_GRAPH_PATH);
			image.setPhotoName(ImageUtil.getPhotoName());
			addPicture(image);
		}
	}
	
	public void resultForAlbum(){
		// Trims from the end down to index 8: with 10 items, indices 9 and 8 are removed, leaving
		// 8, while a list of exactly 9 is left alone.
		if(SavePicture.imgList.size()>9){
			for(int i=SavePicture.imgList.size()-1;i>=8;i--){//超过9张就删掉多余的张数，以保证被选张数在8张以内
				SavePicture.imgList.remove(i);
			}
		}
		notifyDataSetChanged();
	}
}
