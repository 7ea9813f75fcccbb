/*
 * Holds one photo's absolute path plus a public isSelected flag that is read and changed directly,
 * without accessors.
 */
package com.elnevex.hxj.view.base.photoadd.model;

/**
 * 相册里的一张照片
 */
public class PhotoInfo {
	private String path_absolute;
	/** 是否已选中，新照片未选中 */
	public boolean isSelected = false;

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
}
