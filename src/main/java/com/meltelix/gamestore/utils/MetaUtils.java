/*
 * Looks up one meta-data entry in this app's own manifest and returns it as a string.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取manifest中的meta-data
 */
public class MetaUtils {

	/** 取不到时返回null */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get(key) != null) {
				// Values of any stored type are converted to text, so an integer 5 is returned as
				// "5".
				return String.valueOf(ai.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			L.e(e.getMessage());
		}
		return null;
	}
}
