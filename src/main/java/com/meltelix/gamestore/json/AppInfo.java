/*
 * Mutable holder for one app's JSON fields: name, size, apk url, page url, icon url and version.
 * Every value is a string, including the size, so a caller that needs a number must parse it. All
 * fields are null until set.
 */
package com.meltelix.gamestore.json;

/**
 * json中的应用信息
 */
public class AppInfo {

	private String appName;
	private String appSize;
	private String appApkUrl;
	private String appUrl;
	private String appIconUrl;
	private String appVersion;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppApkUrl() {
		return appApkUrl;
	}

	public void setAppApkUrl(String appApkUrl) {
		this.appApkUrl = appApkUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
