/*
 * Feeds a grid of chosen images followed by an add button, capped at nine cells. Each cell is a
 * square sized so four fit across the parent. Image cells show the item's bitmap when present and
 * otherwise load its URL. The list is kept by reference, so the caller's changes show on the next
 * redraw.
 */
package com.elnevex.hxj.view.base.photoadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.UniversalImageLoader;

import java.util.List;

public class AddImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private UniversalImageLoader imageLoader;
    private List<ImageItem> img;
    private int space;
    private boolean shape;
	
	public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    private int selectedPosition = -1;
	
	@Override
	public int getCount() {
		// With 3 images this gives 4 cells, the last being the add cell at position 3. From 9
		// images on, the count stays at 9 and no add cell appears, because position never reaches
		// img.size().
		return img.size()<9?img.size()+1:9;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }  

    public int getSelectedPosition() {  
        return selectedPosition;  
    }
	
	public AddImageGridAdapter(Context context,List<ImageItem> bmp){
		inflater=LayoutInflater.from(context);
		img=bmp;
		imageLoader=new UniversalImageLoader(context);
		space= DensityUtil.getInstance().dipToPixels(context, 8);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView!=null)
			holder=(ViewHolder)convertView.getTag();
		// A recycled view that carries no holder in its tag is inflated afresh, like a new one.
		if(convertView==null||holder==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.add_image_grid_item, null);
			holder.image=(ImageView)convertView.findViewById(R.id.iv_qu_edit_grid_item);
			convertView.setTag(holder);
		}
        int parentWith = parent.getWidth();  
        // Four cells and three gaps share the parent width. A 1000 px parent with 24 px gaps gives
        // (1000 - 72) / 4 = 232 px for each side.
        int childWith = (parentWith - space * 3) / 4;
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();  
        params.width = childWith;  
        params.height = childWith;  
        holder.image.setLayoutParams(params);
		// The position equal to the image count is the trailing add cell that getCount appends.
		if(position==img.size()){
			holder.image.setImageResource(R.drawable.btn_grid_add_img);
	    }else{
	    	if(img.get(position).getBitmap()!=null){
	    		holder.image.setImageBitmap(img.get(position).getBitmap());
	    	}else{
	    		imageLoader.imgLoader(img.get(position).getImgURL(), holder.image,R.drawable.bg_skin_chat_preview, false);
	    	}
	    		
	    }
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView image;
	}

}
