/*
 * Holds one picture as a remote or local address, an upload name, an id and an optional decoded
 * Bitmap; only the text fields and the resource id survive serialization.
 */
package com.elnevex.hxj.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 图片：网络或本地地址、上传用的图片名，以及内存中的图片（不序列化）
 */
public class ImageItem implements BaseItem, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after deserialization the Bitmap is null and has to be decoded again from imgURL
	 * or the file.
	 */
	private transient Bitmap bitmap;
	private String imgURL;
	private String imgId;
	private String photoName;
	/** 本地图片资源 id，大于0时显示该资源 */
	private int photoResource;

	public ImageItem() {
	}

	public ImageItem(Bitmap bitmap, String imgURL) {
		this.bitmap = bitmap;
		this.imgURL = imgURL;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public int getPhotoResource() {
		return photoResource;
	}
}
