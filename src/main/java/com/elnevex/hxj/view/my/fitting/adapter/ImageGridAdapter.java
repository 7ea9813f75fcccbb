/*
 * Shows up to nine images in a grid, using each item's in-memory bitmap or else loading its URL.
 * Each time a cell is bound, it resets the parent grid's column count and the image height from
 * the list size. The dp spacing is converted to pixels once in the constructor.
 */
package com.elnevex.hxj.view.my.fitting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.MyGridView;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private List<ImageItem> img;
	private LayoutInflater inflater;
	private UniversalImageLoader imageLoader;
	/**
	 * Pixel gap between columns, subtracted once per gap when the cell width is computed.
	 */
	private int space;
	/**
	 * When false, the grid always uses three columns whatever the image count.
	 */
	private boolean isChangeByNumber = true;

	public ImageGridAdapter(Context context, List<ImageItem> img, int spaceDp) {
		this.inflater = LayoutInflater.from(context);
		this.img = img;
		imageLoader = new UniversalImageLoader(context);
		space = DensityUtil.getInstance().dipToPixels(context, spaceDp);
	}
	
	public ImageGridAdapter(Context context, List<ImageItem> img, int spaceDp, boolean isChangeByNumber) {
		this(context, img, spaceDp);
		this.isChangeByNumber = isChangeByNumber;
	}
	
	/**
	 * 替换图片列表
	 * @param img
	 */
	public void setList(List<ImageItem> img) {
		// Only the reference is replaced, so the caller must refresh the adapter for the grid to
		// redraw.
		this.img = img;
	}

	/**
	 * With 12 images only 9 cells are created and the rest are never bound.
	 */
	@Override
	public int getCount() {
		// 最多显示9个
		return img.size() < 9 ? img.size() : 9;
	}

	@Override
	public Object getItem(int position) {
		return null; 
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view without a ViewHolder tag is inflated anew.
		if (convertView == null || holder == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_image_grid_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_qu_edit_grid_item);
			convertView.setTag(holder);
		}
		// Gets the full list size, not the capped count, so 12 images still get three columns.
		changeColumns(img.size(), parent, holder.image, isChangeByNumber);
		
		if (img.get(position).getBitmap() != null) {
			holder.image.setImageBitmap(img.get(position).getBitmap());
		} else {
			imageLoader.imgLoader(ImageUtil.photoSizeUrl(img.get(position).getImgURL(), 2), holder.image,
					R.drawable.bg_skin_chat_preview, false);
		}

		return convertView;
	}
	
	/**
	 * 改变图片显示
	 * @param count
	 * @param parent
	 * @param image
	 */
	private void changeColumns(int count, View parent, ImageView image, boolean isChange) {
		// The parent must be a MyGridView, because every branch casts it.
		int parentWidth = parent.getWidth();
		int childWidth;
		if(isChange) {
			// Counts 1, 2 and 4 get two columns, and 3, 5 and more get three; a 1000 px parent
			// with 20 px space gives (1000-40)/3 = 320 or (1000-20)/2 = 490.
			if (count >= 3 && count != 4) {
				((MyGridView) parent).setNumColumns(3);
				childWidth = (parentWidth - space * 2) / 3;
			} else {
				((MyGridView) parent).setNumColumns(2);
				childWidth = (parentWidth - space) / 2;
			}
		} else {
			((MyGridView) parent).setNumColumns(3);
			childWidth = (parentWidth - space * 2) / 3;
		}
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// The height equals the computed column width.
		params.height = childWidth;
		image.setLayoutParams(params);
	}

	public class ViewHolder {
		public ImageView image;
	}
}
