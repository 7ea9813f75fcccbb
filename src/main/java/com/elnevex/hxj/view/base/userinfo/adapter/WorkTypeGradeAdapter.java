/*
 * Binds work-type rows showing the type name plus a grade rendered both as text and as a star
 * rating. Both values are looked up in DataDic by the item's grade, so a grade needs an entry in
 * GRADE for the rating to be set.
 */
package com.elnevex.hxj.view.base.userinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.data.DataDic;
import com.elnevex.hxj.view.base.userinfo.item.WorkTypeGradeItem;

/**
 * 作品类型级别
 */

public class WorkTypeGradeAdapter extends BaseListAdapter {

	public WorkTypeGradeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkTypeGradeItem item = (WorkTypeGradeItem) list.get(position);
		Holder holder = null;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		}
		// A new row and holder are made only when no view is recycled; a recycled view supplies
		// its holder through its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.work_type_grade_list_item,
					null);
			holder = new Holder();
			holder.typeNameText = (TextView) convertView
					.findViewById(R.id.typeNameText);
			holder.levelText = (TextView) convertView
					.findViewById(R.id.levelText);
			holder.levelRatBar = (RatingBar) convertView
					.findViewById(R.id.levelRatBar);
			convertView.setTag(holder);
		}
		holder.typeNameText.setText(item.getTypeName());
		holder.levelText.setText(DataDic.TEXT_GRADE.get(item.getGrade()));
		holder.levelRatBar.setRating(DataDic.GRADE.get(item.getGrade()).floatValue());

		return convertView;
	}

	class Holder {
		private TextView typeNameText;
		private TextView levelText;
		private RatingBar levelRatBar;
	}
}
