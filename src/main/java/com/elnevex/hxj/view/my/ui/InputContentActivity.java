/*
 * Shows one text field and returns its trimmed text to the caller as the "content" extra with
 * RESULT_OK. Intent extras set it up: "title", "editStr" (the initial text), "maxLength",
 * "isNumber" and "isDecimal". An empty or blank entry shows a toast and keeps the screen open.
 */
package com.elnevex.hxj.view.my.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elnevex.hxj.R;
import com.elnevex.hxj.view.BaseActivity;

/** 
 * @see 输入字符串
 */
public class InputContentActivity extends BaseActivity {
	
	// 输入框
	private EditText contentEdit;
	// 确定按钮
	private Button confirmBtn;
	
	private boolean isNumber;
	private boolean isDecimal;
	private String editStr;
	/**
	 * A value of 0 means no length filter; it is also the default when the extra is absent.
	 */
	private int maxLength = 0;
	private Activity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_content_activity);
		mContext = this;
		mActivity = this;
		String title = getIntent().getStringExtra("title");
		editStr = getIntent().getStringExtra("editStr");
		maxLength = getIntent().getIntExtra("maxLength", 0);
		isNumber = getIntent().getBooleanExtra("isNumber", false);
		isDecimal = getIntent().getBooleanExtra("isDecimal", false);
		// A null or empty title falls back to the input_content string.
		if (title == null || title.equals("")) {
			title = getResources().getString(R.string.input_content);
		}
		
		initTitle(title);
		initMyView();
	}
	
	private void initMyView() {
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		
		if (maxLength != 0) {
			contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		}
		if (isNumber) {
			contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// This runs after the isNumber branch and replaces its input type, so decimal input wins
		// when both flags are set.
		if (isDecimal) {
			contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		if (!TextUtils.isEmpty(editStr)) {
			// The initial text is shown only if it fits the limit. With maxLength 5, a 7-character
			// editStr leaves the field empty rather than cutting it. setSelection moves the cursor
			// to the end.
			if (maxLength == 0 || maxLength >= editStr.length()) {
				contentEdit.setText(editStr);
				contentEdit.setSelection(editStr.length());
			}
		}

		confirmBtn.setOnClickListener(onClickListener);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus is requested on every window focus change, whether the window gains or loses
		// focus.
		contentEdit.requestFocus();
		super.onWindowFocusChanged(hasFocus);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.confirmBtn:
				// Trimming makes an all-space entry count as empty, and a non-empty result is
				// returned without its outer spaces.
				String content = contentEdit.getText().toString().trim();
				if (content.equals("")) {
					showToast(mActivity, getResources().getString(R.string.no_content));
				} else {
					Intent intent = new Intent();
					intent.putExtra("content", content);
					setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
}
