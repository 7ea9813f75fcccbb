/*
 * A row view that inflates linear_item into itself and configures it from the linear_item styled
 * attributes. These set the left text, the right arrow image and whether it shows, the top and
 * bottom padding of the control area, and the left and right margins of the bottom line. Code sets
 * and reads the right-hand text at run time through setRightValue, getRightValue or the TextView
 * itself. Only the two-argument constructor exists, so the view is built from XML.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.DensityUtil;

public class LinearItemView extends LinearLayout {

	private TextView leftText;
	private TextView rightText;
	private ImageView rightImg;
	private LinearLayout bottomLineLayout;
	private RelativeLayout controlPaddingRtLayout;

	private String leftString;
	/**
	 * Filled from getBoolean, which returns a primitive, so it is never null.
	 */
	private Boolean rightImgVisibleBoolean;
	private float bottomLineViewMarginLeft;
	private float bottomLineMarginRight;
	private int rightImageResouce;
	private float layoutPadding;//操作区域内边距
	public LinearItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run first: it looks up the child views that the attribute code below writes to.
		initView(context);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.linear_item);
		// itemRightText and itemLineVisible of R.styleable.linear_item are not read here.
		leftString = ta.getString(R.styleable.linear_item_itemLeftText);//左边文字
		rightImgVisibleBoolean = ta.getBoolean(
				R.styleable.linear_item_itemRightImgVisible, false);//是否显示右边图片
		bottomLineViewMarginLeft = ta.getDimension(
				R.styleable.linear_item_itemLineMarginLeft, 0);//左边的间距
		bottomLineMarginRight = ta.getDimension(
				R.styleable.linear_item_itemLineMarginRight, 0);//右边的间距
		// Falls back to ic_right_angle when the attribute is unset. The image is set even when it
		// will be hidden.
		rightImageResouce = ta.getResourceId(R.styleable.linear_item_itemRightImg, R.drawable.ic_right_angle);//右边图片的资源id
		layoutPadding = ta.getDimension( R.styleable.linear_item_itemPadding, DensityUtil
				.getInstance().dipToPixels(context, 15));//设置操作区域名边距
		//操作区域填充
		rightImg.setImageResource(rightImageResouce);
		if(rightImgVisibleBoolean){
			rightImg.setVisibility(View.VISIBLE);
		}else{
		rightImg.setVisibility(View.GONE);
		}
		// Only top and bottom get padding. The cast drops the fraction, so 22.5 pixels becomes 22.
		controlPaddingRtLayout.setPadding(0, (int)layoutPadding, 0, (int)layoutPadding);
		//底部的线控制
		LayoutParams lp =  (LayoutParams) bottomLineLayout.getLayoutParams();  
		lp.setMargins((int)bottomLineViewMarginLeft, 0,(int)bottomLineMarginRight , 0);
		bottomLineLayout.setLayoutParams(lp); 
		//赋值
		leftText.setText(leftString);
		
		// The TypedArray must not be read after recycle.
		ta.recycle();
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.linear_item, this);

		controlPaddingRtLayout = (RelativeLayout) findViewById(R.id.controlPaddingRtLayout);
		leftText = (TextView) findViewById(R.id.leftText);
		rightText = (TextView) findViewById(R.id.rightText);
		rightImg = (ImageView) findViewById(R.id.rightImg);
		bottomLineLayout = (LinearLayout) findViewById(R.id.bottomLineLayout);
	}
	/**
	  * 获得rightTextView
	  * @return
	  */
	public TextView getRightTextView(){
		return rightText ;
	}
	/**
	 * 设置右边的值
	 * @param rightString
	 */
	public void setRightValue(String rightString){
		rightText.setText(rightString);
	}	
	/**
	 * 获得右边的值
	 * @return
	 */
	public String getRightValue(){
		// The cast needs the stored text to be a String instance rather than another CharSequence.
		return (String) rightText.getText();
	}

}
