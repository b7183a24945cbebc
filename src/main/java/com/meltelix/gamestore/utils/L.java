/*
 * Thin wrappers over android.util.Log that drop every message in non-debug builds. They use the
 * fixed tag unless d is given one.
 */
package com.meltelix.gamestore.utils;

import android.util.Log;

import cn.calsania.vspace.BuildConfig;

/**
 * 日志工具，BuildConfig.DEBUG为false时不输出
 */
public class L {

	private static final String TAG = "gamestore";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into "null", so Log never receives null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
