/*
 * Hides the hint while the field has focus and restores it when focus leaves, using hint text read
 * once from the layout at construction.
 */
package com.elnevex.hxj.view.service.subscribe.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		// Needs a hint in the layout attributes: with none, getHint() returns null and this call
		// throws a NullPointerException.
		final String hintString=getHint().toString();
		
		this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					CustomEditText.this.setHint(null);
				}else{
					CustomEditText.this.setHint(hintString);
				}
			}
		});
	}
}
