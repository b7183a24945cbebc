/*
 * Builds AlertDialogs without showing them: a two-button confirm dialog and a one-button message
 * dialog. The caller must call show().
 */
package com.meltelix.gamestore.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DiaLogUtils {

	/** 确认对话框，icon为-1时不显示图标 */
	public static Dialog createConfirmDialog(Context context, String title, String message, String positiveText,
			String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener);
		// -1 means no icon; any other value, including 0, is passed to setIcon as a resource id.
		if (icon != -1) {
			builder.setIcon(icon);
		}
		return builder.create();
	}

	/** 单按钮提示对话框 */
	public static Dialog createMessageDialog(Context context, String title, String message, String buttonText,
			DialogInterface.OnClickListener listener, int icon) {
		// The single button is the positive one, so its listener receives BUTTON_POSITIVE.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, listener);
		if (icon != -1) {
			builder.setIcon(icon);
		}
		return builder.create();
	}
}
