/*
 * Shows a fixed grid of services, each cell pairing an image with a label read from two parallel
 * resource-id arrays at the same index. getView reuses cells through a ViewHolder kept in the
 * view's tag and, on every bind, sets the cell height from the parent's current width so cells in
 * a row of three come out the same height.
 */
package com.elnevex.hxj.view.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.DensityUtil;

public class ServiceAdapter extends BaseListAdapter {

    private int[] imgIds;
    private int[] names;

    private int spaceWidth = 0; // 间隔宽度 5dp


    public ServiceAdapter(Context context,int[] imgIds,int[] names){
        super(context);

        this.imgIds = imgIds;
        this.names = names;

        // Computed once here, after super has set mContext, and reused for every cell height.
        spaceWidth = DensityUtil.getInstance().dipToPixels(mContext, 5);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view that carries no ViewHolder tag is inflated anew rather than cast.
        if (convertView == null || holder == null) {

            convertView = mInflater.inflate(R.layout.service_list_item, parent, false);
            holder = new ViewHolder();
            holder.serviceImg = (ImageView) convertView.findViewById(R.id.serviceImg);
            holder.serviceNameText = (TextView) convertView.findViewById(R.id.serviceNameText);
            convertView.setTag(holder);
        }

        int width = parent.getWidth();
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Width minus the two gaps between three columns, split three ways. For example, width
        // 1080 and spaceWidth 15 gives (1080 - 30) / 3 = 350, and integer division drops any
        // remainder.
        params.height = (width - spaceWidth * 2) / 3;

        convertView.setLayoutParams(params);

        holder.serviceImg.setBackgroundResource(imgIds[position]);
        // names holds string resource ids, so each one is resolved to text here.
        holder.serviceNameText.setText(mContext.getResources().getString(names[position]));

        return convertView;
    }


    @Override
    public int getCount() {
        // The count comes from imgIds alone: a null or empty array gives 0. names is read at the
        // same indices.
        return (imgIds != null && imgIds.length != 0) ? imgIds.length : 0 ;
    }

    private static class ViewHolder{
        private ImageView serviceImg;
        private TextView serviceNameText;
    }
}
