/*
 * Builds an image-loader URI from a photo's path, falling back to its media-store id, else "".
 */
package com.elnevex.hxj.util;

import android.provider.MediaStore;

/**
 * 相册封面地址
 */
public class ThumbnailsUtil {

	/**
	 * 返回图片加载器可用的地址：有文件路径时为 "file://"+路径，否则为媒体库中该图片 id 的 content 地址
	 */
	public static String getImageUri(int imageId, String pathFile) {
		if (!StringUtil.isEmpty(pathFile)) {
			// Paths that already carry a file or content scheme pass through unchanged, so the
			// prefix is never doubled.
			if (pathFile.startsWith("file://") || pathFile.startsWith("content://")) {
				return pathFile;
			}
			return "file://" + pathFile;
		}
		if (imageId > 0) {
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
					.appendPath(String.valueOf(imageId)).build().toString();
		}
		return "";
	}
}
