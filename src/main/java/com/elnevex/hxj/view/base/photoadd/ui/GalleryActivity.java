/*
 * Shows the device's photos grouped into albums and lets the user open one album to pick photos
 * from it. onCreate starts a fresh picked-photo list and fills SavePicture.galleryImageList from a
 * single media-store query. Tapping a grid cell starts GalleryPhotoActivity with the cell's
 * position. When that screen returns RESULT_OK, this screen passes RESULT_OK back to its own
 * caller and closes.
 */
package com.elnevex.hxj.view.base.photoadd.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoadd.adapter.ImageBucketAdapter;
import com.elnevex.hxj.view.base.photoadd.model.AlbumInfo;
import com.elnevex.hxj.view.base.photoadd.model.PhotoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 相册列表：从媒体库按相册分组读出照片，点一个相册进入 GalleryPhotoActivity 选照片，
 * 选好后把结果交回调用者
 */
public class GalleryActivity extends BaseActivity {
	private static final int SELECT_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		initTitle(getString(R.string.album));
		// 每次进入重新计数本次从相册选的照片
		SavePicture.picImgList = new ArrayList<ImageItem>();
		// Albums arrive in the map's insertion order, so the grid lists them by their most
		// recently modified photo. The same list object backs the adapter.
		SavePicture.galleryImageList = new ArrayList<AlbumInfo>(loadAlbums().values());

		GridView galleryGrid = (GridView) findViewById(R.id.galleryGrid);
		galleryGrid.setAdapter(new ImageBucketAdapter(this, SavePicture.galleryImageList));
		galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GalleryActivity.this, GalleryPhotoActivity.class);
				// The position indexes SavePicture.galleryImageList, the same list the adapter
				// shows.
				intent.putExtra("gallerySubscript", position);
				startActivityForResult(intent, SELECT_PHOTO);
			}
		});
	}

	/** 媒体库中的图片按相册名分组，相册封面为第一张 */
	private Map<String, AlbumInfo> loadAlbums() {
		// A LinkedHashMap keeps first-seen order. Because rows come newest first, the first row of
		// each album becomes its cover.
		Map<String, AlbumInfo> albums = new LinkedHashMap<String, AlbumInfo>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// The query can return null. In that case the screen shows an empty grid instead of
		// failing.
		if (cursor == null) {
			return albums;
		}
		while (cursor.moveToNext()) {
			// Column indexes follow the columns array: 0 is _ID, 1 is DATA, 2 is
			// BUCKET_DISPLAY_NAME.
			String name = cursor.getString(2);
			AlbumInfo album = albums.get(name);
			if (album == null) {
				album = new AlbumInfo();
				album.setName_album(name);
				album.setImage_id(cursor.getInt(0));
				album.setPath_file(cursor.getString(1));
				albums.put(name, album);
			}
			PhotoInfo photo = new PhotoInfo();
			photo.setPath_absolute(cursor.getString(1));
			album.getList().add(photo);
		}
		cursor.close();
		return albums;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed selection closes this screen; a cancelled photo screen leaves the album
		// list open.
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
