/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), a share service that can't be had here. A share
 * starts QQ for a result with the share's parameters; QQ's result comes back through the
 * activity's onActivityResult into onActivityResultData, which tells the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
	public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";
	public static final int REQUEST_SHARE_TO_QQ = 10103;
	public static final int REQUEST_SHARE_TO_QZONE = 10104;

	private static IUiListener pending;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context is ignored in this stub; the real createInstance uses it.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, ACTION_SHARE_TO_QQ, REQUEST_SHARE_TO_QQ, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, ACTION_SHARE_TO_QZONE, REQUEST_SHARE_TO_QZONE, params, listener);
	}

	private void share(Activity activity, String action, int requestCode, Bundle params, IUiListener listener) {
		Intent intent = new Intent(action);
		intent.putExtras(params);
		intent.putExtra("appId", appId);
		pending = listener;
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			pending = null;
			listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
		}
	}

	/** Hands QQ's result to the listener of the share it answers; other request codes are not QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_SHARE_TO_QQ && requestCode != REQUEST_SHARE_TO_QZONE) {
			return false;
		}
		IUiListener target = listener != null ? listener : pending;
		pending = null;
		if (target == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			target.onComplete(data == null ? null : data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			target.onCancel();
		} else {
			target.onError(new UiError(resultCode, "share failed", null));
		}
		return true;
	}

	public void releaseResource() {
		pending = null;
	}
}
