/*
 * Wraps a list of AppInfo; the constructor always starts the list with exactly the one app it is
 * given.
 */
package com.meltelix.gamestore.json;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息：{"appInfo":[...]}
 */
public class DownloadInfo {

	private List<AppInfo> appInfo;

	public DownloadInfo(AppInfo info) {
		appInfo = new ArrayList<AppInfo>();
		appInfo.add(info);
	}

	public List<AppInfo> getAppInfo() {
		return appInfo;
	}
}
