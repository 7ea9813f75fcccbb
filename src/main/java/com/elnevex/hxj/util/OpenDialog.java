/*
 * Builds and shows prompt dialogs through CustomDialog.Builder, from one lazily created shared
 * instance that keeps no state between calls. Each method fills a fresh builder with title,
 * message and buttons, then creates and shows the dialog at once. The title is the R.string.prompt
 * resource unless the caller gives one.
 */
package com.elnevex.hxj.util;

import android.content.Context;
import android.content.DialogInterface;

import com.elnevex.hxj.R;
import com.elnevex.hxj.view.custom.CustomDialog;

/**
 * 常用提示对话框。带监听器的按钮由调用方在监听器里关闭对话框。
 */
public class OpenDialog {

	private static OpenDialog instance;

	private OpenDialog() {
	}

	public static synchronized OpenDialog getInstance() {
		if (instance == null) {
			instance = new OpenDialog();
		}
		return instance;
	}

	/**
	 * 只有一个"确定"按钮的提示框，点击关闭
	 */
	public void showDialog(Context context, String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.prompt));
		builder.setMessage(msg);
		builder.setPositiveButton(context.getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Creating and showing in one step returns no handle to the dialog, so it can only be
		// closed through the DialogInterface passed to a listener.
		builder.create().show();
	}

	/**
	 * 一个按钮的提示框
	 */
	public void showOneBtnListenerDialog(Context context, String msg, String btnText,
			DialogInterface.OnClickListener listener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.prompt));
		builder.setMessage(msg);
		builder.setPositiveButton(btnText, listener);
		builder.create().show();
	}

	/**
	 * 两个按钮的提示框，标题为"提示"
	 */
	public void showTwoBtnListenerDialog(Context context, String msg, String btnText1,
			DialogInterface.OnClickListener listener1, String btnText2,
			DialogInterface.OnClickListener listener2) {
		// Resolves the prompt title from resources and delegates, so both two-button forms end in
		// the same builder code.
		showTwoBtnListenerDialog(context, context.getResources().getString(R.string.prompt), msg,
				btnText1, listener1, btnText2, listener2);
	}

	/**
	 * 两个按钮、自定标题的提示框
	 */
	public void showTwoBtnListenerDialog(Context context, String title, String msg,
			String btnText1, DialogInterface.OnClickListener listener1, String btnText2,
			DialogInterface.OnClickListener listener2) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// The first text and listener always go to the positive button and the second to the
		// negative one, so callers must pass them in that order.
		builder.setPositiveButton(btnText1, listener1);
		builder.setNegativeButton(btnText2, listener2);
		builder.create().show();
	}
}
