/*
 * Shows a focusable popup, centred on a parent view, that describes one material item: its image
 * with an image count, name, quantity, model, parameters and an optional remark. The constructor
 * inflates the layout once and keeps its views. showPopup fills those views from the item and
 * stores the item, and the image's click listener reads that stored item to open the full-screen
 * viewer. checkImage passes images to the viewer through the shared static SavePicture.imgList,
 * which it empties and refills before each launch.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;

import java.util.ArrayList;

public class MaterialPopupWindow extends PopupWindow {
	private Context context;
	private View view;
	private UniversalImageLoader imgLoader;
	/** 辅材图片 */
	private ImageView materialImg;
	/** 图片数 */
	private TextView numberLabelText;
	/** 辅材名称 */
	private TextView materialNameText;
	/** 数量 */
	private TextView numberText;
	/** 型号 */
	private TextView modelText;
	/** 备注 */
	private LinearLayout remarkLayout;
	/** 领用备注 */
	private TextView remarkText;
	/** 规格及性能参数 */
	private TextView parameterText;
	
	/**
	 * The item last passed to showPopup. It stays null until the first successful show, so image
	 * clicks do nothing before then.
	 */
	private MaterialItem materialItem;

	public MaterialPopupWindow(Context context) {
		// Sizes the popup to wrap its content in both directions.
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@SuppressWarnings("deprecation")
	public MaterialPopupWindow(Context context, int width, int height) {
		this.context = context;
		imgLoader = new UniversalImageLoader(context);

		// 设置可获得焦点
		this.setFocusable(true);
		// 设置可触摸弹出框
		this.setTouchable(true);
		// 设置点击弹出框外部,关闭弹出框
		this.setOutsideTouchable(true);
		// 设置弹出窗口的宽度
		this.setWidth(width);
		// 设置弹出窗口的高度
		this.setHeight(height);
		// 设置弹出窗口的背景
		this.setBackgroundDrawable(new BitmapDrawable());

		// Inflated with no parent because the PopupWindow supplies its own container once
		// setContentView is called below.
		view = LayoutInflater.from(context).inflate(
				R.layout.material_popupwindow, null);
		materialImg = (ImageView) view.findViewById(R.id.materialImg);
		numberLabelText = (TextView) view.findViewById(R.id.numberLabelText);
		materialNameText = (TextView) view.findViewById(R.id.materialNameText);
		numberText = (TextView) view.findViewById(R.id.numberText);
		modelText = (TextView) view.findViewById(R.id.modelText);
		remarkLayout = (LinearLayout) view.findViewById(R.id.remarkLayout);
		remarkText = (TextView) view.findViewById(R.id.remarkText);
		parameterText = (TextView) view.findViewById(R.id.parameterText);

		materialImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(materialItem != null){
					checkImage(context, materialItem);
				}
			}
		});
		// 设置弹出窗口的布局界面
		this.setContentView(view);
	}

	/**
	 * A null item is logged and the popup is not shown, so the previously stored item stays in
	 * place.
	 */
	public void showPopup(MaterialItem materialItem, View parent) {
		if(materialItem == null){
			MyLog.i("MaterialItem = null");
			return;
		}
		
		this.materialItem = materialItem;
		// The image source is chosen in order: first, the image list, showing its first entry with
		// the list size as the count; then the single URL with a count of 1; then the placeholder
		// with a count of 0. For example, an item with 3 images loads the first one and shows "3".
		if(materialItem.getImages() != null && materialItem.getImages().size() > 0){
			imgLoader.imgLoader(ImageUtil.photoSizeUrl(materialItem.getImages().get(0).getImgURL(), 2), materialImg, R.drawable.bg_material, false);
			numberLabelText.setText(materialItem.getImages().size() + "");
		}else if(!StringUtil.isEmpty(materialItem.getImageUrl())){
			imgLoader.imgLoader(ImageUtil.photoSizeUrl(materialItem.getImageUrl(), 2), materialImg, R.drawable.bg_material, false);
			numberLabelText.setText(1 + "");
		}else{
			materialImg.setImageResource(R.drawable.bg_material);
			numberLabelText.setText(0 + "");
		}
		materialNameText.setText(materialItem.getMatername());
		// An empty quantity and "0" both show the unlimited text; "5" shows 5.
		if(StringUtil.isEmpty(materialItem.getQuantity()) || "0".equals(materialItem.getQuantity())){
			numberText.setText(context.getResources().getString(R.string.unlimited));
		}else{
			numberText.setText(materialItem.getQuantity());
		}
		modelText.setText(materialItem.getProductmodel());
		parameterText.setText(materialItem.getParameter());
		// The remark row is hidden when the remark is empty, so text from an earlier item cannot
		// stay visible.
		if(!StringUtil.isEmpty(materialItem.getRemark())){
			remarkLayout.setVisibility(View.VISIBLE);
			remarkText.setText(materialItem.getRemark());
		}else{
			remarkLayout.setVisibility(View.GONE);
		}
		
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 查看图片
	 * 
	 * @param context
	 * @param item
	 */
	private void checkImage(Context context, MaterialItem item) {
		// The static list is created on first use and otherwise cleared, so the viewer shows only
		// this item's images, starting at index 0.
		if (SavePicture.imgList == null) {
			SavePicture.imgList = new ArrayList<ImageItem>();
		} else {
			SavePicture.imgList.clear();
		}

		if(item.getImages() != null && item.getImages().size() > 0){
			SavePicture.imgList.addAll(item.getImages());
			Intent intent = new Intent(context, ShowImageActivity.class);
			intent.putExtra("index", 0);
			context.startActivity(intent);
		}else if(!StringUtil.isEmpty(item.getImageUrl())){
			SavePicture.imgList.add(new ImageItem(null, item.getImageUrl()));
			Intent intent = new Intent(context, ShowImageActivity.class);
			intent.putExtra("index", 0);
			context.startActivity(intent);
		}else{
			((BaseActivity) context).showToast(context, context.getResources().getString(R.string.no_image_look));
		}
	}
}
