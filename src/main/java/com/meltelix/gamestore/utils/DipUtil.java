/*
 * Reads the context's display metrics to give density, screen size and dip-to-pixel conversion.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DipUtil {

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** dip转px */
	public static int calcFromDip(Context context, int dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 gives 5.0, which becomes 5.
		return (int) (dip * metrics(context).density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static float getDensity(Context context) {
		return metrics(context).density;
	}
}
