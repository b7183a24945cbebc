/*
 * Holds the app's server endpoints. Nearly every getter appends a fixed path to
 * currentServerAddress at call time, so reassigning that field redirects all of them at once. The
 * four index-tab getters instead return fixed absolute strings that do not follow it, and
 * getCookie returns currentDomain.
 */
package com.meltelix.gamestore.utils;

public class UrlUtils {
	public final static String DEFAULT_SERVER_ADDRESS = "http://wx.gamestore.example/game";
	public final static String DEFAULT_STATIC_SERVER_ADDRESS="http://wx.gamestore.example/pagegame";
	/**
	 * This is the content URI string of the system downloads provider, not a file path.
	 */
	public static final String apk_save_path = "content://downloads/my_downloads";
	public final static String DEFAULT_SERVER_DOMAIN = "http://wx.gamestore.example";
	/**
	 * Public and mutable, and read on every getter call, so a new value affects only URLs built
	 * afterwards.
	 */
	public static String currentServerAddress = DEFAULT_SERVER_ADDRESS;
	public static String currentDomain = DEFAULT_SERVER_DOMAIN;
	public static String asset_error_html = "file:///android_asset/error.html";//错误页面

	public static String getUploadAppUrl() {
		return currentServerAddress + "/v1.0/apps";
	}

	public static String getCookie() {
		return currentDomain;
	}

	public static String getSearchShowUrl(){
		return currentServerAddress + "/search/show.html";
	}
			public static String getFeedBackUrl(){
				return  currentServerAddress + "/suggestion.htm";
			}

	public static String getVersionCheckUrl(){
		return currentServerAddress + "/client/wx/v1.0/version";
	}

	/**
	 * Unlike the other getters, the tab addresses are written out in full and ignore
	 * currentServerAddress.
	 */
	public static String getIndexTab0() {

		return  "http://wx.gamestore.example/game/h5/index.htm";
	}

	public static String getIndexTab1() {
		return  "http://wx.gamestore.example/game/vdirgames/gamelist.html?cid=106";
	}

	public static String getIndexTab2() {
		return  "http://wx.gamestore.example/game/h5/newsfeed.htm";
	}

	public static String getIndexTab3() {

		return "http://wx.gamestore.example/game/h5/user.htm";
	}




	public static String getUserHomeUrl(){
		return  currentServerAddress +"/user/show.html";
	}
	//login
	public static String getUserLoginUrl() {
		return currentServerAddress +"/user/login.html";
	}


	public static String getDefaultUrl() {
		return currentServerAddress + "/game.html";
	}

	public static String getViewPagerDarenUrl() {
		return currentServerAddress  +"/user/daren.html";
	}

	public static String getHistoryUrl(){
		return currentServerAddress + "/down";
	}

	public static String getRestQQAuthUrl(){
		return  currentServerAddress+"/client/v1.0/user/login";
	}

	public static String getRestWeiboAuthUrl(){
		return currentServerAddress+"/client/v1.0/weibo/login";
	}

	public static String getRestWeixinAuthUrl(){
		return currentServerAddress+"/client/v1.0/weixin/login";
	}
	public static String getSendAppListUrl(){
		return currentServerAddress+"/client/v1.0/user/apps";
	}

	public static String getGameStartUrl(){
		return currentServerAddress+"/client/v1.0/user/start";
	}

	public static String getGameExitUrl(){
		return currentServerAddress+"/client/v1.0/user/stop";
	}

	public static String getUserProfileUrl(String userToken) {
		// The token is concatenated as given, with no encoding, so it must already be valid as a
		// path segment.
		return currentServerAddress + "/client/v1.0/user/" + userToken;
	}

	public static String getTwGameInfoUrl() {
		return currentServerAddress + "/client/v1.0/user/play";
	}

	public static String getUgcInfoByAppId(int appId, int sceneType){
		// Builds the query string directly, e.g. appId 42 and sceneType 3 give
		// ".../ugcinfo?appId=42&sceneType=3".
		return  currentServerAddress + "/client/v1.0/ugcinfo?appId=" + appId + "&sceneType=" + sceneType;
	}

	public static String getPublishUgcUrl(){
		return  currentServerAddress + "/client/v1.0/ugcx";
	}
	public static String getUpdateNickname() {
		return currentServerAddress + "/client/v1.0/user/nickname";
	}

	public static String getUploadAvatarUrl() {
		return currentServerAddress + "/client/v1.0/user/head";
	}
}
