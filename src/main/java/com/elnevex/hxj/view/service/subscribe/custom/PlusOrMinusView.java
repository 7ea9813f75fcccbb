/*
 * A labelled counter widget. Each constructor inflates the plus_or_minus_view layout into this
 * LinearLayout and wires both image buttons to one shared click listener. Callers set the label
 * and starting count with init, then read the current count with getValue. The count lives only in
 * the value field and is copied into the number text after every change.
 */
package com.elnevex.hxj.view.service.subscribe.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;

public class PlusOrMinusView extends LinearLayout {

	private TextView itemNameText,itemNumText;
	private ImageView plusImg,minusImg;
	private int value;

	public PlusOrMinusView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.iniView(context);
	}

	public PlusOrMinusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.iniView(context);
	}

	public PlusOrMinusView(Context context) {
		super(context);
		this.iniView(context);
	}

	private void iniView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.plus_or_minus_view, this);
		itemNameText=(TextView)view.findViewById(R.id.itemNameText);
		itemNumText=(TextView)view.findViewById(R.id.itemNumText);
		plusImg=(ImageView)view.findViewById(R.id.plusImg);
		minusImg=(ImageView)view.findViewById(R.id.minusImg);
		
		plusImg.setOnClickListener(listener);
		minusImg.setOnClickListener(listener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * iniView attaches it.
	 */
	private OnClickListener listener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plusImg:
				value++;
				break;

			case R.id.minusImg:
				// Presses never take the count below zero. A negative start passed to init stays
				// as given until plus raises it above zero.
				if(value>0){
					value--;
				}
				break;
			}

			itemNumText.setText(value + "");
		}
	};
	
	public void init(String itemName, int value){
		this.itemNameText.setText(itemName);
		this.value = value;
		itemNumText.setText(value + "");
	}
	
	public int getValue(){
		return value;
	}
}
