/*
 * OAuth login settings: the app key, the redirect address and the comma-separated permission scope
 * string requested from the open platform.
 */
package com.meltelix.gamestore.constants;

public interface ConstantOAuth {	
	/**
	 * 官方APP_KEY（请勿修改）
	 **/
	static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * 官方回调地址（请勿修改）
	 **/
	static final String REDIRECT_URL = "http://m.game.example";
	/**
	 * 新浪微博开放平台权限 （可根据微博SDK实际需要增减）
	 */
	static final String SCOPE =
			"email," 
			+ "direct_messages_read," 
			+ "direct_messages_write," 
			+ "friendships_groups_read," 
			+ "friendships_groups_write," 
			+ "statuses_to_me_read," 
			+ "follow_app_official_microblog," 
			+ "invitation_write";
}
