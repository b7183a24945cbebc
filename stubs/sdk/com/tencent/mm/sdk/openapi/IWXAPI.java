/*
 * Stand-in for the WeChat open SDK (sign-in and share service): the API object the app talks to.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The real IWXAPI also has sendReq, sendResp, isWXAppInstalled, openWXApp, unregisterApp and
 * detach.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Reads what WeChat sent back in the intent and calls onReq or onResp; false when the intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
