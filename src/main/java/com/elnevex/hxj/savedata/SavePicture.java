/*
 * Holds bitmaps, image items and album lists in public static fields that start as null. Any code
 * in the process can read or replace them, and each value stays until it is reassigned.
 */
package com.elnevex.hxj.savedata;

import android.graphics.Bitmap;

import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.view.base.photoadd.model.AlbumInfo;

import java.util.List;

public class SavePicture {
	public static Bitmap mBitmap = null;
	public static List<Bitmap> bmpList = null;
	public static ImageItem mImage = null;
	public static List<ImageItem> imgList = null;

	public static Bitmap screenBitmap = null;
	public static List<Bitmap> screenBmpList = null;

	public static List<AlbumInfo> galleryImageList = null;

	public static List<ImageItem> picImgList = null;

}
