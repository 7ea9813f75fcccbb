/*
 * Gives one place to create a platform AlertDialog.Builder for a context.
 */
package com.elnevex.hxj.view.custom;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 系统对话框的统一入口
 */
public class DialogFactory {

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}
}
