/*
 * Keeps a cookie string in the config preferences, and reads, writes and clears cookies in the
 * WebView CookieManager for the address from UrlUtils.getCookie. addDeviceInfoCookie and
 * addPushInfoCookie each add a URL-encoded JSON cookie only while its key is missing from the
 * current cookie string, so repeated calls set it once. hasCookie looks for a login marker across
 * a fixed list of addresses.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;

/**
 * cookie相关
 * 1:sp存取cookie
 * 2:webview cookie存取*/
public class CookieUtil {
	
	//sp存取cookie
	public static void setSpCookie(Context ctx,String cookie){
		SharedPreferences sp=ctx.getSharedPreferences("config", ctx.MODE_PRIVATE);
		L.v("=========cookie to sp=========");
		SharedPreferences.Editor edit=sp.edit();
		edit.putString("cookie", cookie);
		edit.commit();
	}
	
	public static String getSpCookie(Context ctx){
		SharedPreferences sp=ctx.getSharedPreferences("config", ctx.MODE_PRIVATE);
		// Returns an empty string, not null, when nothing was saved.
		String cookie=sp.getString("cookie", "");
		L.v("=========cookie from sp=========");
		return cookie;
	}
	
	//cookie存取，与服务器共用
	public static void setCookie(Context context,String cookie){
		// CookieSyncManager needs createInstance before getInstance, and sync then pushes the new
		// cookie to storage.
		CookieSyncManager.createInstance(context);
		CookieManager cm=CookieManager.getInstance();
		cm.setCookie(UrlUtils.getCookie(), cookie);
		CookieSyncManager.getInstance().sync();

		// The cookie is read back only for the log line; it is neither returned nor checked.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		String s_cookie = cookieManager.getCookie(UrlUtils.getCookie());
		L.d("===========new cookie============"+(s_cookie!=null));
	}
	
	/**
	 * 获取Cookie
	 * @return*/
	public static String getCookie(Context context) {
		CookieSyncManager.createInstance(context);  
		CookieManager cm = CookieManager.getInstance();
		// May be null when no cookie is stored. The add methods below turn null into an empty
		// string before testing it.
		String cookie=cm.getCookie(UrlUtils.getCookie()); 

		return cookie;
	}
	
	/**
	 * 判断cookie中是否有登录标识
	 * @param context
	 * @return*/
	public static boolean hasCookie(Context context) {
		boolean result=true;
		CookieSyncManager.createInstance(context);  
		CookieManager cm = CookieManager.getInstance();
		
		// Checks nine addresses in turn, from the bare host down to the redirect path, and returns
		// true at the first cookie containing wy_user=. False comes only when none of them match.
		String ck="";
		ck=cm.getCookie("wx.vendor.example");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example/game");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example/game/");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example/game/platform");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example/game/platform/");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example/game/platform/v1.0");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example/game/platform/v1.0/qq");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		ck=cm.getCookie("http://wx.vendor.example/game/platform/v1.0/qq/redirect");
		if(ck!=null && ck.contains("wy_user=")){
			return result;
		}
		
		result=false;
		return result;
	}
	
	/**添加设备信息cookie*/
	public static void addDeviceInfoCookie(Context context){
		String cookie=CookieUtil.getCookie(context);
		if(cookie==null){
			cookie="";
		}
		// Plain substring test on the whole cookie string, so any cookie text that contains the
		// key counts as present and nothing is added.
		if(cookie.contains(Config.DEVICE_COOKIE_KEY)){
			
		}else{
			L.d("===========device origin cookie============");
			String deviceCookieVal=Config.getDeviceInfoStr(context);
			// The JSON is URL-encoded so characters such as quotes, commas and semicolons cannot
			// split the cookie; for example "{" becomes "%7B".
			cookie=Config.DEVICE_COOKIE_KEY+"="+URLEncoder.encode(deviceCookieVal)+";";
			CookieUtil.setCookie(context, cookie);//加入设备信息cookie进webview
		}
	}
	
	/**添加百度push信息cookie*/
	public static void addPushInfoCookie(Context context){
		String cookie=CookieUtil.getCookie(context);
		if(cookie==null){
			cookie="";
		}
		// Skipped while push binding has not yet filled Config.PUSH_INFO, or once the push key is
		// already in the cookie.
		if(StringUtils.isEmpty(Config.PUSH_INFO) || cookie.contains(Config.PUSH_COOKIE_KEY)){
			
		}else{
			L.d("===========push origin cookie============");
			String pushCookieVal=Config.PUSH_INFO;
			cookie=Config.PUSH_COOKIE_KEY+"="+URLEncoder.encode(pushCookieVal)+";";
			CookieUtil.setCookie(context, cookie);//加入push信息cookie进webview
		}
	}
	
	/**清除所有的cookie*/
	public static void removerAllCookie(Context context){
		CookieSyncManager.createInstance(context);  
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
