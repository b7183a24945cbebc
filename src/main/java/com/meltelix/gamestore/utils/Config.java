/*
 * Holds app-wide constants and static device and build facts, most of them filled lazily and
 * cached on first use, which feed the device-info JSON that the WebView cookies carry.
 * getDeviceInfo gathers device id, upper-cased device name, channel, version name and version code
 * into a DeviceInfo. getDeviceInfoStr caches its Gson JSON for CookieUtil. PUSH_INFO is written by
 * the push receiver after binding and is read when the push cookie is added.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.calsania.vspace.bean.DeviceInfo;

public class Config {
	
	/**
	 * 是否显示H5面板*/
	public static boolean supportH5Panel(){
		return false;
	}
	
	public static final boolean ENV_ONLINE=true;
	public static final String VERSION_FLAG="v";
	public static final String CLIENT_FLAG="client";
	public static final String CHN_FLAG="chn";
	public static final String FORK_FLAG="fork";
	public static final String FROM_FLAG="f";
	public static final String VERSION_NAME_VALUE="2.3.1";//客户端默认版本号
	
	public static final int REQUEST_CODE_CALLBACK=2;
	public static final int REQUEST_CODE_LOGIN=1;//登录request
	public static final int REQUEST_CODE_QQLOGIN=4;//qq登录
	public static final int REQUEST_CODE_WBLOGIN=14;
	public static final int REQUEST_CODE_PUBLISHER=3;
	//request返回码start
	public static final int RESULT_CODE_QQLOGIN_OK=1;//qq登录成功
	public static final int RESULT_CODE_WBLOGIN_OK=11;
	public static final int RESULT_CODE_QQLOGIN_FAILED=0;//qq登录失败
	public static final int RESULT_CODE_WBLOGIN_FAILED=10;
	//request返回码end
	public static int CURRENT_ANDROID_VERSION = android.os.Build.VERSION.SDK_INT;
	
	public final static String DEVICE_COOKIE_KEY="tw_device_cookie_key";//cookie中设备信息的key
	public final static String PUSH_COOKIE_KEY="tw_push_cookie_key";//cookie中push信息的key
	public final static String DOWNLOAD_ITEM_NAME_KEY="name";//下载标识
	public final static String WEBVIEW_COOKIE_KEY="cookie";//网页整体cookie是个字符串
	public static String DEVICE_NAME="";//品牌+型号，大写
	/**
	 * Stays empty until the push receiver's onBind gets a non-blank channel id, and CookieUtil
	 * skips the push cookie while it is empty.
	 */
	public static String PUSH_INFO="";//百度push信息json
	static{
		String DEVICE_BRAND = android.os.Build.BRAND;
		String DEVICE_MODEL = android.os.Build.MODEL;
		if (DEVICE_BRAND != null) {
			if (DEVICE_MODEL != null) {
				// For example, brand "abc" with model "x1" gives "ABC X1". A null model leaves
				// just the upper-cased brand, and a null brand leaves the name empty.
				DEVICE_NAME = (DEVICE_BRAND + " " + DEVICE_MODEL).toUpperCase();
			} else {
				DEVICE_NAME = DEVICE_BRAND.toUpperCase();
			}
		}
	}

	private static String deviceId="";
	private static String channel="";//渠道
	private static String productType="";//字符串标识产品类型，app_game-应用化游戏
	private static String versionName="";//版本号
	private static int versionCode=0;//版本code
	
	private static String deviceInfoStr="";//设备信息json，存入cookie
	
	public static String getDeviceId(Context ctx){
		if(StringUtils.isEmpty(Config.deviceId)){
			Config.deviceId=MobileUtils.getDeviceId(ctx);//获取设备唯一deviceId
		}
		return Config.deviceId;
	}
	
	public static String getChannel(Context ctx){
		// Not cached: it is re-read on every call because for app_game builds a serverChn value in
		// the config preferences replaces the manifest channel. For example, manifest "m1" with
		// serverChn "s2" returns "s2", while an empty serverChn keeps "m1".
		channel=MetaUtils.getMetaValue(ctx, "BaiduMobAd_CHANNEL");
		String productType=Config.getProductType(ctx);
		if("app_game".equals(productType)){
			String _channel=ctx.getSharedPreferences("config", ctx. MODE_PRIVATE).getString("serverChn", null);
			if(!StringUtils.isEmpty(_channel)){
				channel=_channel;
			}
		}
		return channel;
	}
	
	public static String getProductType(Context ctx){
		if(StringUtils.isEmpty(productType)){
			productType=MetaUtils.getMetaValue(ctx, "PRODUCT_TYPE");//字符串标识产品sdk
		}
		return productType;
	}
	
	public static String getVersionName(Context ctx){
		if(StringUtils.isEmpty(versionName)){
			try {
				PackageInfo pi=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				versionName=pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				L.e(e.getMessage());
				// On lookup failure the default "2.3.1" is returned without being cached, so the
				// next call tries the package lookup again.
				return Config.VERSION_NAME_VALUE;
			}
		}
		return versionName;
	}
	
	public static int getVersionCode(Context ctx){
		// Only a positive code is cached. After a failure 0 is returned and the lookup runs again
		// on the next call.
		if(versionCode<=0){
			try {
				PackageInfo pi=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				versionCode=pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				L.e(e.getMessage());
			}
		}
		return versionCode;
	}
	
	public static String getDeviceInfoStr(Context context){
		// Built once and then reused, so a channel or version change later in the process does not
		// reach this JSON or the device cookie made from it.
		if(StringUtils.isEmpty(deviceInfoStr)){
			deviceInfoStr=JsonUtils.gson.toJson(Config.getDeviceInfo(context));
		}
		return deviceInfoStr;
	}
	
	public static DeviceInfo getDeviceInfo(Context context){
		// Builds a fresh object on each call. The channel is resolved again, while device id,
		// version name and version code come from their caches.
		DeviceInfo deviceInfo=new DeviceInfo(Config.getDeviceId(context), Config.DEVICE_NAME, Config.getChannel(context), Config.getVersionName(context), Config.getVersionCode(context));
		return deviceInfo;
	}
	
}
