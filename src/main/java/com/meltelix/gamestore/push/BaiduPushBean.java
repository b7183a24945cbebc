/*
 * Holds the user id and channel id that push binding returns. The receiver's onBind builds one and
 * serializes it with JsonUtils into Config.PUSH_INFO and the baiduPushInfo preference. Gson uses
 * the field names as JSON keys.
 */
package com.meltelix.gamestore.push;

/**bean for 百度推送: baiduPushUserId 百度推送userid|baiduPushChannelId 百度推送channelId*/
public class BaiduPushBean {
	private String baiduPushUserId;
	private String baiduPushChannelId;
	
	public BaiduPushBean(String baiduPushUserId,String baiduPushChannelId){
		this.baiduPushUserId=baiduPushUserId;
		this.baiduPushChannelId=baiduPushChannelId;
	}
	
	public String getBaiduPushUserId() {
		return baiduPushUserId;
	}
	public void setBaiduPushUserId(String baiduPushUserId) {
		this.baiduPushUserId = baiduPushUserId;
	}
	public String getBaiduPushChannelId() {
		return baiduPushChannelId;
	}
	public void setBaiduPushChannelId(String baiduPushChannelId) {
		this.baiduPushChannelId = baiduPushChannelId;
	}
}
