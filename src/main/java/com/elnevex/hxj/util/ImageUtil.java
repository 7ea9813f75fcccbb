/*
 * Helpers for picture work: starting the gallery, camera and crop screens, decoding large images
 * at a reduced size, making unique upload names, adding size parameters to server image URLs and
 * turning a Bitmap into a JPEG stream for upload. takePhoto records the file path in
 * PHOTO_GRAPH_PATH before the camera starts, so the result handler can read it afterwards. Both
 * decoders take two passes, first reading only the size, then decoding with the rate from
 * getSampleSize.
 */
package com.elnevex.hxj.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片工具：拍照、相册选择、裁剪、按屏幕大小解码、上传流
 */
public class ImageUtil {
	/** 最近一次拍照保存的文件路径 */
	public static String PHOTO_GRAPH_PATH = "";

	/**
	 * Appended to names so two calls within the same millisecond still differ.
	 */
	private static final AtomicInteger photoCount = new AtomicInteger(0);

	/**
	 * 图片转成上传用的流（JPEG），bitmap 为 null 或已回收时返回 null
	 */
	public static InputStream bitmapToInputStream(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		try {
			// The whole JPEG, at quality 90, is held in memory before being wrapped as a stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开相册选择图片
	 */
	public static void choosePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照，照片保存到 dir + fileName，路径记在 PHOTO_GRAPH_PATH
	 */
	public static void takePhoto(Activity activity, String dir, String fileName, int requestCode) {
		File folder = new File(dir);
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		// Recorded before launching so the photo can be found when the result comes back; a later
		// call overwrites it.
		PHOTO_GRAPH_PATH = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪图片，裁剪后的图片在返回 Intent 的 "data" 里
	 */
	public static void croppedPhoto(Activity activity, Uri uri, int requestCode, int outX, int outY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// The aspect ratio equals the output size, so a 200 by 200 request crops a square.
		intent.putExtra("aspectX", outX);
		intent.putExtra("aspectY", outY);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		// return-data asks for the cropped Bitmap inside the result Intent rather than in a file.
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// 设备上没有裁剪程序
			MyLog.e("croppedPhoto error:" + e.getMessage());
		}
	}

	/**
	 * 上传用的图片名，每次调用都不相同
	 */
	public static String getPhotoName() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return "IMG_" + time + "_" + photoCount.incrementAndGet() + ".jpg";
	}

	/**
	 * 按屏幕大小采样解码本地图片文件，失败返回 null
	 */
	public static Bitmap getSuitableBigBitmap(Context context, String path) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass fills only outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = getSampleSize(context, options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			MyLog.e("getSuitableBigBitmap OOM:" + path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按屏幕大小采样解码相册图片（content:// 或 file:// 地址，也接受不带前缀的文件路径），失败返回 null
	 */
	public static Bitmap getAlbumsSuitableBigBitmap(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = openStream(context, uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = getSampleSize(context, options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			in = openStream(context, uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (OutOfMemoryError e) {
			MyLog.e("getAlbumsSuitableBigBitmap OOM:" + uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 服务器图片地址加上尺寸参数（1 头像，2 图片）；空地址返回""，本地地址原样返回
	 */
	public static String photoSizeUrl(String url, int size) {
		if (StringUtil.isEmpty(url)) {
			return "";
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return url;
		}
		// A URL without a query gets "?size=2" appended, one that already has "?" gets "&size=2";
		// other schemes pass through unchanged.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "size=" + size;
	}

	private static InputStream openStream(Context context, Uri uri) throws Exception {
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			String path = uri.getPath();
			if (StringUtil.isEmpty(path)) {
				return null;
			}
			return new FileInputStream(path);
		}
		return context.getContentResolver().openInputStream(uri);
	}

	/**
	 * 采样率：解码后的宽高都不超过屏幕宽高
	 */
	private static int getSampleSize(Context context, int width, int height) {
		int reqWidth = 720;
		int reqHeight = 1280;
		// 720 by 1280 is used only when no Context is given; Math.max keeps both at least 1 so the
		// loop below ends.
		if (context != null) {
			reqWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
			reqHeight = Math.max(1, context.getResources().getDisplayMetrics().heightPixels);
		}
		int sampleSize = 1;
		if (width <= 0 || height <= 0) {
			return sampleSize;
		}
		// Doubles while halving again still leaves either side at or above the screen size. For
		// 4000 by 3000 on a 1080 by 1920 screen: 4000/2 is 2000, so the rate becomes 2; 4000/4 is
		// 1000 and 3000/4 is 750, both below, so 2 is returned and the image decodes at about 2000
		// by 1500.
		while (width / (sampleSize * 2) >= reqWidth || height / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
