/*
 * Binds a list of selectable people to rows that show an avatar, a name and a checkbox. getView
 * reuses a recycled row when it carries a ViewHolder tag and otherwise inflates a new one. It then
 * fills the row from the ComplaintsPersonSelectItem at that position. The isSelectPerson flag
 * decides whether the checkbox is shown, so set it before the list is drawn or refreshed.
 */
package com.elnevex.hxj.view.service.complain.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.service.complain.item.ComplaintsPersonSelectItem;

/**
 * 异常/投诉-人员选择列表适配器
 * 
 */
public class ComplaintsPersonSelectAdapter extends BaseListAdapter {

	private UniversalImageLoader imgLoader = null;
	/**
	 * Both flags start false. isSelectPerson is read on every getView call, so changing it affects
	 * rows bound after the change.
	 */
	private boolean isSelectPerson, isSingleSelect;

	public ComplaintsPersonSelectAdapter(Context context) {
		super(context);
		imgLoader = new UniversalImageLoader(mContext);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder starts null so that a recycled view without a ViewHolder tag also falls
		// through to the inflate branch below.
		ViewHolder holder = null;
		ComplaintsPersonSelectItem selectItem = (ComplaintsPersonSelectItem) list.get(position);
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new row is built either when no view is recycled or when the recycled view has no
		// holder tag; otherwise the cast tag is reused and no lookups are repeated.
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.complaints_person_select_item, null);
			holder = new ViewHolder();
			holder.personAvatarImg = (ImageView) convertView.findViewById(R.id.personAvatarImg);
			holder.personNameText = (TextView) convertView.findViewById(R.id.personNameText);
			holder.personSelectCkBox = (CheckBox) convertView.findViewById(R.id.personSelectCkBox);
			convertView.setTag(holder);
		}

		// Checked state is set from the item on every bind because rows are recycled, so a reused
		// checkbox would otherwise keep the previous person's state.
		if (isSelectPerson) {
			holder.personSelectCkBox.setVisibility(View.VISIBLE);
			holder.personSelectCkBox.setChecked(selectItem.isSelected());
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so names stay aligned whether
			// or not selection mode is on.
			holder.personSelectCkBox.setVisibility(View.INVISIBLE);
		}

		holder.personNameText.setText(selectItem.getPersonName());
		// The default avatar drawable is passed for use when the person's URL yields no image.
		imgLoader.imgLoader(selectItem.getPersonAvatarUrl(), holder.personAvatarImg,
				R.drawable.ic_default_avatar, false);

		return convertView;
	}

	public class ViewHolder {
		private ImageView personAvatarImg;
		private TextView personNameText;
		/**
		 * Unlike the other two fields, the checkbox is public, so code holding a row's tag can
		 * reach it directly.
		 */
		public CheckBox personSelectCkBox;
	}

	public boolean isSelectPerson() {
		return isSelectPerson;
	}

	public void setSelectPerson(boolean isSelectPerson) {
		this.isSelectPerson = isSelectPerson;
	}

	public boolean isSingleSelect() {
		return isSingleSelect;
	}

	public void setSingleSelect(boolean isSingleSelect) {
		this.isSingleSelect = isSingleSelect;
	}

}
