/*
 * String helpers; isEmpty treats a string of only whitespace as not empty.
 */
package com.meltelix.gamestore.utils;

public class StringUtils {

	/** null或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
