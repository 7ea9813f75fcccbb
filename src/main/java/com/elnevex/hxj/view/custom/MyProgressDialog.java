/*
 * Loading dialog built only through createDialog, which sets the layout and stops a touch outside
 * from closing it. setMessage then fills in or hides the text line and returns the dialog for
 * chaining.
 */
package com.elnevex.hxj.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnevex.hxj.R;

/**
 * 加载等待框：转圈进度条和一行提示文字
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.Dialog);
		// The content view must be set here, because setMessage finds its text view through it.
		dialog.setContentView(R.layout.my_progress_dialog);
		// Only a touch outside is blocked; the back key can still cancel.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 设置提示文字，空文字时隐藏
	 */
	public MyProgressDialog setMessage(String message) {
		TextView messageText = (TextView) findViewById(R.id.progressMessageText);
		// A null message is treated like an empty one and hides the line instead of showing blank
		// space.
		if (message == null || message.length() == 0) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}
		return this;
	}
}
