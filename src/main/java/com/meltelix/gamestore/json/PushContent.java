/*
 * Read-only view of a push or jump payload (url, title, tp code, index and a DownloadInfo), with
 * no constructor arguments or setters.
 */
package com.meltelix.gamestore.json;

/**
 * push及跳转json：url、title、tp、index、info
 */
public class PushContent {

	private String url;
	private String title;
	private String tp;
	private int index;
	private DownloadInfo info;

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getTp() {
		return tp;
	}

	public int getIndex() {
		return index;
	}

	public DownloadInfo getInfo() {
		return info;
	}
}
