/*
 * Shows a two-button upgrade confirmation dialog whose texts and handlers come from the two action
 * objects given to the constructor, the positive one as left and the negative one as right. Each
 * button click runs its action and then dismisses the dialog.
 */
package com.meltelix.gamestore.dl;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meltelix.gamestore.utils.DiaLogUtils;

@SuppressLint("NewApi")
public class CheckUpgradeDiaLog {
	
	public static interface NegativeButtonAction {
		void execute();
		String getText();
	}
	public static interface PositiveButtonAction {
		void execute();
		String getText();
	}
	
	private String desc;
	private NegativeButtonAction right;
	private PositiveButtonAction left;
	private Dialog dialog = null;
	
	public CheckUpgradeDiaLog (String desc, PositiveButtonAction left, NegativeButtonAction right) {
		this.desc = desc;
		this.left = left;
		this.right = right;
	}
	
	/**
	 * Any dialog from an earlier call is dismissed first, so this object holds at most one. If
	 * showing the new one throws, it is dismissed instead of passing the error on.
	 */
	public void showUpdateDialog(Context context){
		try {
			if (dialog != null) dialog.dismiss();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		dialog = DiaLogUtils.createConfirmDialog(context, "更新提醒", desc, left.getText(), right.getText(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    left.execute();
			    dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    right.execute();
			    dialog.dismiss();
			}
		}, -1);
		try {
			dialog.show();
		} catch (Exception e) {
		    try {
			    dialog.dismiss();
		    } catch (Exception e1) {
		        e1.printStackTrace();
		    }
		}
	}
	
	/**
	 * Can be called before any dialog was shown; errors while dismissing are only printed.
	 */
	public void destory () {
		try {
			if (null != dialog)
				dialog.dismiss();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

}
