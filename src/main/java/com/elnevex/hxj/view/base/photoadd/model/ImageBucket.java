/*
 * Plain holder for one album group: its name, image count and images.
 */
package com.elnevex.hxj.view.base.photoadd.model;

import java.util.List;

/**
 * 类描述： 相册中的 bucket（相册组）
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImgItem> imageList;
}
