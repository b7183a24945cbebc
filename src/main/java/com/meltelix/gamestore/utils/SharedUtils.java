/*
 * Reads and writes single values in a named private SharedPreferences file, looking the file up
 * again on every call.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;

public class SharedUtils {

	public static void putSharePre(Context context, String name, String key, int value) {
		// commit writes synchronously and blocks until the value is stored.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static void putSharePre(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 未保存时为0 */
	public static int getSharePreInt(Context context, String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
	}
}
