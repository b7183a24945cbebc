/*
 * Plain holder for one installed app: package name, display name, version name and numeric code,
 * first-install time, icon Drawable and a flag marking user apps. Each field is filled through its
 * setter and is null, zero or false until it is set.
 */
package cn.calsania.vspace.bean;

import android.graphics.drawable.Drawable;

/**
 * 手机上已安装的一个应用
 */
public class AppPackageBean {

	private String packName;
	private String appName;
	private String versionName;
	private int versionCode;
	private long firstInstallTime;
	private Drawable appIcon;
	private boolean userApp;

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setUserApp(boolean userApp) {
		this.userApp = userApp;
	}
}
