/*
 * Adapter for one page of the face picker. The constructor copies this page's slice of FaceData's
 * face resources and appends the delete icon, so the last cell is always the delete key.
 */
package com.elnevex.hxj.im.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.FaceData;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板的一页：FaceData.NUM个表情，最后一格为删除键
 */
public class FaceAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> faces = new ArrayList<Integer>();

	public FaceAdapter(Context context, int pageIndex) {
		mContext = context;
		// Pages are cut from the iteration order of the face map's values, so the faces appear in
		// whatever order that map yields.
		List<Integer> all = new ArrayList<Integer>(FaceData.getMFaceData().getFaceMap().values());
		int start = pageIndex * FaceData.NUM;
		// Stops at the page end or the list end. With NUM faces per page, the last page may be
		// short, and a page past the end holds only the delete key.
		for (int i = start; i < start + FaceData.NUM && i < all.size(); i++) {
			faces.add(all.get(i));
		}
		faces.add(R.drawable.ic_face_delete);
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView faceImg = (ImageView) convertView;
		if (faceImg == null) {
			faceImg = new ImageView(mContext);
			// New cells are 40 dp square with 6 dp padding. Recycled cells keep that size and only
			// get their image replaced.
			int size = DensityUtil.getInstance().dipToPixels(mContext, 40);
			faceImg.setLayoutParams(new AbsListView.LayoutParams(size, size));
			int padding = DensityUtil.getInstance().dipToPixels(mContext, 6);
			faceImg.setPadding(padding, padding, padding, padding);
		}
		faceImg.setImageResource(faces.get(position));
		return faceImg;
	}
}
