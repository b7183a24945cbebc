/*
 * Converts between JSON strings and app beans with one shared Gson instance, which Config also
 * uses. jsonParseInfo and toJson(AppInfo) map a DownloadInfo wrapper to and from the flat AppInfo
 * fields, and getResultCode pulls the code field out of a server reply.
 */
package com.meltelix.gamestore.utils;

import cn.calsania.vspace.bean.AppInfo;

import com.google.gson.Gson;
import com.meltelix.gamestore.json.DownloadInfo;
import com.meltelix.gamestore.json.PushContent;
import com.meltelix.gamestore.push.BaiduPushBean;

import org.json.JSONObject;

/**
 * json utils*/
public class JsonUtils {
	public static Gson gson=new Gson();
	
	public static AppInfo jsonParseInfo(String strInfo){
		L.d("=======", "====strInfo===="+strInfo);
		DownloadInfo downloadInfo=gson.fromJson(strInfo, DownloadInfo.class);
		AppInfo info=new AppInfo();
		// Only the first list entry is copied. A null or empty input, or a missing or empty list,
		// returns an AppInfo with default fields.
		if(null != downloadInfo && null != downloadInfo.getAppInfo() && downloadInfo.getAppInfo().size() > 0){
			info.name=downloadInfo.getAppInfo().get(0).getAppName();
			info.size=downloadInfo.getAppInfo().get(0).getAppSize();
			info.url=downloadInfo.getAppInfo().get(0).getAppApkUrl();
			info.appurl=downloadInfo.getAppInfo().get(0).getAppUrl();
			info.icon_url=downloadInfo.getAppInfo().get(0).getAppIconUrl();
			info.version=downloadInfo.getAppInfo().get(0).getAppVersion();
		}
		
		return info;
	}
	//obj to json string
	public static String toJson(AppInfo info){
		com.meltelix.gamestore.json.AppInfo appInfoBean=new com.meltelix.gamestore.json.AppInfo();
		appInfoBean.setAppUrl(info.appurl);
		appInfoBean.setAppSize(info.size);
		appInfoBean.setAppIconUrl(info.icon_url);
		appInfoBean.setAppVersion(info.version);
		appInfoBean.setAppName(info.name);
		appInfoBean.setAppApkUrl(info.url);
		
		DownloadInfo downloadInfo=new DownloadInfo(appInfoBean);
		String jsonStr=gson.toJson(downloadInfo);
		L.d("===jsonStr====", "====jsonStr===="+jsonStr);
		return jsonStr;
	}
	
	public static String toJson(BaiduPushBean baiduPushBean){
		return obj2json(baiduPushBean);
	}
	
	//parse push customstring to obj
	public static PushContent parsePushJson(String pushJson){
		return gson.fromJson(pushJson, PushContent.class);
	}
	
	public static String obj2json(Object obj){
		return gson.toJson(obj);
	}
	
	/**
	 * 解析result json，获取code
	 * code默认-1
	 * @param result
	 * @return*/
	public static int getResultCode(String result){
		// Examples: {"code":200} gives 200, and an object without a code gives 0 from optInt. A
		// null or non-JSON string throws, which is caught, so it gives -1.
		int code=-1;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject!=null){
				code=jsonObject.optInt("code");
			}
		} catch (Exception e) {
			
		}
		return code;
	}
}
