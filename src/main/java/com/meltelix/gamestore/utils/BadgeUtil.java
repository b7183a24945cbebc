/*
 * Stores the badge number as an int under badgeNumber in the config preferences through
 * SharedUtils, and reads it back from there.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;

/**
 * 维护新消息标识badgeNumber*/
public class BadgeUtil {
	
	
	/**
	 * 本地保存badgeNumber
	 * @param context
	 * @param badgeNumber*/
	public static void setBadgeNumber(Context context,int badgeNumber){
		SharedUtils.putSharePre(context, "config", "badgeNumber", badgeNumber);
	}
	
	/**获取badgeNumber*/
	public static int getBadgeNumber(Context context){
		return SharedUtils.getSharePreInt(context, "config", "badgeNumber");
	}
}
