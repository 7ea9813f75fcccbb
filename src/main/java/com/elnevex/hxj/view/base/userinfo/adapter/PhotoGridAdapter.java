/*
 * Fills a four-column grid of square photo cells from an ImageItem list, showing at most 9. Cell
 * width is computed once in the constructor from the screen width and fixed gaps. Each cell shows
 * the item's bitmap if it has one and otherwise loads its URL. getItem and getItemId return
 * placeholders, so callers must index the list themselves.
 */
package com.elnevex.hxj.view.base.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.UniversalImageLoader;

import java.util.List;

/**
 * 相册列表Adapter
 */
public class PhotoGridAdapter extends BaseAdapter {
	// 上下文
	private Context mContext;
	// 图片列表
	private List<ImageItem> imageList = null;
	public Boolean showDeleteImg = true;
	private UniversalImageLoader imageLoader;
	private int screenWidth;// 屏幕宽度
	private int spaceWidth;// item的左右间隔的距离
	private int itemWidth;// item的宽度
	private int imageRight;
	private LayoutInflater inflater;

	public PhotoGridAdapter(Context context, List<ImageItem> imageList) {
		mContext = context;
		this.imageList = imageList;
		imageLoader = new UniversalImageLoader(context);

		screenWidth = DensityUtil.getInstance().getScreenWidth(mContext);
		spaceWidth = DensityUtil.getInstance().dipToPixels(mContext, 8);
		// Four columns leave five gaps: with a 1080 px screen and 24 px gaps, (1080 - 120) / 4 =
		// 240 px per cell.
		itemWidth = (screenWidth - spaceWidth * 5) / 4;
		imageRight = DensityUtil.getInstance().dipToPixels(mContext, 5);

		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Caps the grid at 9 cells, so a list of 12 still shows 9.
		return imageList.size() < 9 ? imageList.size() : 9;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView == null || holder == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.photo_grid_item, null);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.itemImg);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemRtLayout);
			convertView.setTag(holder);
		}

		// 重设item宽高，设置成正方形
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		holder.itemLayout.setLayoutParams(params);
		// 显示图片
		if (index == parent.getChildCount()) {
			// A held bitmap is shown directly; otherwise the URL is sized through photoSizeUrl
			// with argument 2 and loaded with bg_defaut_image as its placeholder.
			if (imageList.get(index).getBitmap() != null) {
				holder.itemImg.setImageBitmap(imageList.get(index).getBitmap());
			} else {
				// 加载网络图片
				imageLoader.imgLoader(
						ImageUtil.photoSizeUrl(imageList.get(index).getImgURL(),2),
						holder.itemImg, R.drawable.bg_defaut_image,  false);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private RelativeLayout itemLayout;
		private ImageView itemImg;
	}
}
