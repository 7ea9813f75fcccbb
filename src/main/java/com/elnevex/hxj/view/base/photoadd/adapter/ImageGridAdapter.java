/*
 * Backs a three-column photo picker where a tap toggles a photo's selection under a limit of nine
 * pictures. The limit counts the static lists SavePicture.imgList and picImgList together with
 * selectTotal, the number picked in this adapter. Selection lives on each PhotoInfo's isSelected
 * flag, so recycled cells redraw correctly, while map keeps the chosen paths. Each change of
 * selectTotal goes to the TextCallback, and a tap on an unselected photo at the limit sends
 * message 0 to the Handler from the constructor.
 */
package com.elnevex.hxj.view.base.photoadd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.base.photoadd.model.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<PhotoInfo> dataList;
	private UniversalImageLoader imgLoader;
	private int windowsWidth;
	private int spaceDp;
	private TextCallback textcallback = null;
	private Handler mHandler;
	/**
	 * Selected paths, each stored as both key and value; it is public, so code outside the adapter
	 * can read the selection.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	/**
	 * This count drops only when the tapped path is found in map.
	 */
	private int selectTotal = 0;

	public interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public ImageGridAdapter(Context c, List<PhotoInfo> list, Handler mHandler) {
		mContext = c;
		imgLoader = new UniversalImageLoader(c);
		dataList = list;
		this.mHandler = mHandler;
		windowsWidth = DensityUtil.getInstance().getScreenWidth(c);
		spaceDp = DensityUtil.getInstance().dipToPixels(mContext, 15);
	}

	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		final PhotoInfo item = dataList.get(position);
		// A recycled view is assumed to carry a Holder in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.image_grid_item, null);
			holder.photoImg = (ImageView) convertView.findViewById(R.id.photoImg);
			holder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
			holder.frameText = (TextView) convertView.findViewById(R.id.frameText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.photoImg.getLayoutParams();
		// If spaceDp is 45 px and 2 dp is 6 px, a 1080 px screen gives (1080 - 135) / 3 - 6 = 309
		// px wide, and 1 dp less, 306 px, high.
		lp.width = (windowsWidth - spaceDp * 3) / 3 - DensityUtil.getInstance().dipToPixels(mContext, 2);
		lp.height = lp.width - DensityUtil.getInstance().dipToPixels(mContext, 1);
		holder.photoImg.setLayoutParams(lp);
		RelativeLayout.LayoutParams frameLp = (RelativeLayout.LayoutParams) holder.frameText.getLayoutParams();
		// In that example the frame keeps the full 315 px square, so it stays slightly larger than
		// the photo beneath it.
		frameLp.width = (windowsWidth - spaceDp * 3) / 3;
		frameLp.height = frameLp.width;
		holder.frameText.setLayoutParams(frameLp);
		imgLoader.imgLoaderNoRepeat("file://" + item.getPath_absolute(), holder.photoImg, R.drawable.ic_default_avatar, false);

		// The state is drawn from the item's flag on every bind, since the reused view may have
		// shown another photo before.
		if (item.isSelected) {
			holder.selectImg.setImageResource(R.drawable.ic_data_select);
			holder.frameText.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.selectImg.setImageResource(-1);
			holder.frameText.setBackgroundColor(Color.TRANSPARENT);
		}
		// A new listener is set on every bind, so the closure refers to this position, item and
		// holder.
		holder.photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = dataList.get(position).getPath_absolute();
				// The shared lists may not exist yet; creating them here lets the size sum below
				// run safely.
				if (SavePicture.imgList == null) {
					SavePicture.imgList = new ArrayList<>();
				}
				if (SavePicture.picImgList == null) {
					SavePicture.picImgList = new ArrayList<>();
				}
				// With 2 and 3 pictures already held and selectTotal at 3, the sum is 8, so one
				// more may be picked; at 9 only deselection is allowed.
				if (SavePicture.imgList.size() + SavePicture.picImgList.size() + selectTotal < 9) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						holder.selectImg.setImageResource(R.drawable.ic_data_select);
						holder.frameText.setBackgroundResource(R.drawable.bgd_relatly_line);
						// The count is raised before the callback, so the listener receives the
						// new total.
						selectTotal++;
						if (textcallback != null) {
							textcallback.onListen(selectTotal);
						}
						map.put(path, path);
					} else {
						if (!item.isSelected) {
							holder.selectImg.setImageResource(-1);
							holder.frameText.setBackgroundColor(Color.TRANSPARENT);
							// Guarding on the map keeps the count from dropping for a path that
							// was never recorded.
							if (map.containsKey(path)) {
								selectTotal--;
							}
							if (textcallback != null) {
								textcallback.onListen(selectTotal);
							}
							map.remove(path);
						}
					}
				} else {
					// At the limit a selected photo can still be cleared, which brings the sum
					// back below nine.
					if (SavePicture.imgList.size() + SavePicture.picImgList.size() + selectTotal >= 9) {
						if (item.isSelected) {
							item.isSelected = !item.isSelected;
							holder.selectImg.setImageResource(-1);
							holder.frameText.setBackgroundColor(Color.TRANSPARENT);
							if (map.containsKey(path)) {
								selectTotal--;
							}
							if (textcallback != null) {
								textcallback.onListen(selectTotal);
							}
							map.remove(path);
						} else {
							// limit reached: notify the host
							Message msg = Message.obtain(mHandler, 0);
							// Message.obtain binds what 0 to mHandler, so sendToTarget delivers it
							// to that handler.
							msg.sendToTarget();
						}
					}
				}
			}
		});
		return convertView;
	}

	class Holder {
		private ImageView photoImg;
		private ImageView selectImg;
		private TextView frameText;
	}
}
