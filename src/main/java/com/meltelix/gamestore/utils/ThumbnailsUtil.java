/*
 * Holds game thumbnail strings by integer key in one process-wide static HashMap until clear is
 * called. getThumbImage falls back to the given default only when the key is absent, not when the
 * key maps to null.
 */
package com.meltelix.gamestore.utils;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/**临时存放游戏缩略图*/
public class ThumbnailsUtil {
	@SuppressLint("UseSparseArrays")
	private static Map<Integer,String> thumbnailsMap=new HashMap<Integer,String>();
	public static void putThumbImage(Integer key,String value){
		thumbnailsMap.put(key, value);
	}
	public static String getThumbImage(Integer key,String defaltValue){
		if(thumbnailsMap!=null && thumbnailsMap.containsKey(key)){
			return thumbnailsMap.get(key);
		}
		return defaltValue;
	}
	public static void clear(){
		thumbnailsMap.clear();
	}
}
