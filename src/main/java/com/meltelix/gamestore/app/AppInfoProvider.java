/*
 * Builds one bean per installed package, holding its package name, label, install time, icon,
 * version code and name, and whether it is a user app. It reads these from the package manager,
 * and the list keeps the order that getInstalledPackages returned.
 */
package com.meltelix.gamestore.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.calsania.vspace.bean.AppPackageBean;

import com.meltelix.gamestore.utils.L;

import java.util.ArrayList;
import java.util.List;

public class AppInfoProvider {
	@SuppressLint("NewApi")
	public static List<AppPackageBean> getAppInfos(Context context) {
		//获取系统的包管理者
		PackageManager pm=context.getPackageManager();
		
		//代表包的集合（维护了每一个应用程序的清单文件(安装包名称、版本号等)以及相关的配置文件）
		List<AppPackageBean> appInfos=new ArrayList<AppPackageBean>();
		List<PackageInfo> packInfos=pm.getInstalledPackages(0);
		
		for(PackageInfo packInfo:packInfos){
			AppPackageBean appInfo=new AppPackageBean();
			
			
			//获取包名
			String packName=packInfo.packageName;
			appInfo.setPackName(packName);
			
			//获取应用名
			String appName=packInfo.applicationInfo.loadLabel(pm).toString();
			appInfo.setAppName(appName);
			
			long firstInstallTime = packInfo.firstInstallTime;
			appInfo.setFirstInstallTime(firstInstallTime);
			
			try {
				//获取应用的图标
				Drawable appIcon=packInfo.applicationInfo.loadIcon(pm);
				appInfo.setAppIcon(appIcon);
			} catch (OutOfMemoryError e) {
				L.e("==========out of memery======");
				System.gc();
			}
			
			
			//获取版本号
			int versionCode=packInfo.versionCode;
			appInfo.setVersionCode(versionCode);
			
			//获取版本名
			String versionName=packInfo.versionName;
			appInfo.setVersionName(versionName);
			
			
			int flags=packInfo.applicationInfo.flags;
			// Only packages without the system flag are marked as user apps; others keep the
			// bean's default.
			if((flags & ApplicationInfo.FLAG_SYSTEM) == 0){
				//用户应用
				appInfo.setUserApp(true);
			}
			
			appInfos.add(appInfo);
			
		}
		return appInfos;
		
	}
}
