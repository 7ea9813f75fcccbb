/*
 * Plain holder for one album. Cover id, cover path and name are set one by one. The photo list
 * starts empty and has no setter, so callers add photos to the list returned by getList.
 */
package com.elnevex.hxj.view.base.photoadd.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：名称、封面图片（媒体库 id 和文件路径）和相册里的照片
 */
public class AlbumInfo {
	private int image_id;
	private String path_file;
	private String name_album;
	private List<PhotoInfo> list = new ArrayList<PhotoInfo>();

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}

	public String getName_album() {
		return name_album;
	}

	public void setName_album(String name_album) {
		this.name_album = name_album;
	}

	/**
	 * 相册里的照片，不为 null
	 */
	public List<PhotoInfo> getList() {
		return list;
	}
}
