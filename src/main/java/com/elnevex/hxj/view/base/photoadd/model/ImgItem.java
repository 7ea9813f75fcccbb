/*
 * Serializable holder for one image's id, thumbnail path, full path and selection flag.
 */
package com.elnevex.hxj.view.base.photoadd.model;

import java.io.Serializable;

public class ImgItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	public ImgItem() {
		super();
	}
}
