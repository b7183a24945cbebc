/*
 * Hands Weixin API registration to HlmyApplication.initWxApi and returns the IWXAPI it gives back.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;

import cn.calsania.vspace.application.HlmyApplication;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeixinUtil {

	/** 注册微信 */
	public static IWXAPI registerWeixin(Context context) {
		return HlmyApplication.initWxApi(context);
	}
}
