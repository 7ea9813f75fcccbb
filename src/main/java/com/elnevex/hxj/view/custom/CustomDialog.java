/*
 * Two-button prompt dialog put together by a Builder. The setters only store the title, message,
 * button texts and listeners. create() inflates the layout, hides the title when it is empty and
 * hides each button whose text is null. It wires the clicks and returns a dialog that has not been
 * shown yet, so the caller still calls show().
 */
package com.elnevex.hxj.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnevex.hxj.R;

/**
 * 自定义提示对话框：标题、内容和两个按钮。通过Builder创建。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 确定按钮。监听器自己负责关闭对话框；没有监听器时点击直接关闭。
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 取消按钮。没有设置文字时不显示。
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The dialog is created first so that the button click handlers can capture it.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.custom_dialog, null);

			TextView titleText = (TextView) layout.findViewById(R.id.dialogTitle);
			// A null or empty title hides the title view; the message is set as given and is never
			// hidden.
			if (TextUtils.isEmpty(title)) {
				titleText.setVisibility(View.GONE);
			} else {
				titleText.setText(title);
			}
			TextView messageText = (TextView) layout.findViewById(R.id.dialogMessage);
			messageText.setText(message);

			Button positiveButton = (Button) layout.findViewById(R.id.dialogPositiveButton);
			Button negativeButton = (Button) layout.findViewById(R.id.dialogNegativeButton);
			// The constant passed here is what the listener receives as which, so one listener can
			// serve both buttons.
			setButton(dialog, positiveButton, positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, negativeButton, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// 只有一个按钮时去掉中间的分隔线
			if (positiveButtonText == null || negativeButtonText == null) {
				layout.findViewById(R.id.dialogButtonDivider).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides a button; an empty string still shows one with no label.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is set the dialog stays open unless the listener dismisses
					// it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
