/*
 * Wraps each game-store server call in a static method. Each one gets its endpoint from UrlUtils,
 * packs its arguments into a query string, a form map, a JSON string or a multipart body, and
 * sends it with the caller's cookie. Plain GET and POST calls go through HttpClientUtils. The two
 * upload methods build their own multipart POST on a new DefaultHttpClient and shut its connection
 * manager down afterwards. Most methods catch failures and return null or an empty string, while
 * checkUpdate, ugcx and uploadAvatar let exceptions reach the caller.
 */
package com.meltelix.gamestore.api;

import android.content.Context;

import cn.calsania.vspace.bean.LoginResultWrapper;

import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.HttpClientUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * All methods are static and the class keeps no fields, so no call depends on state left by an
 * earlier one.
 */
public class ApiHelper {
	
	/**
	 * 检查版本更新
	 * @param context
	 * @param cookie
	 * @param priority
	 * @param changeId
	 * @param channel
	 * @param deviceId
	 * @param queryType
	 * @return
	 * @throws Exception
	 */
	public static String checkUpdate(Context context, String cookie, int priority, int changeId, String channel, String deviceId, int queryType) throws Exception{
		// SDK_INT is the device's Android API level and is reported as deviceVersion, separate
		// from the app's own versionCode and version name read below.
		int currentapiVersion=android.os.Build.VERSION.SDK_INT; 
		int clientVersionCode = AppInfoManager.getInstance(context).getAppVersionCode(context) ;
		String productType = Config.getProductType(context);
		String versionUrl = UrlUtils.getVersionCheckUrl();
		String clientVersion = AppInfoManager.getInstance(context).getVersion();
		// clientType is the same value, 1, on every request; declaring it short does not change
		// the digits appended.
		short clientType = 1;
		
		StringBuilder sb=new StringBuilder(versionUrl);
		// Every parameter is appended with a leading &, so the query begins
		// ?&clientType=1&productType=..., and for example priority 2, changeId 0 and queryType 1
		// produce &priority=2&changeId=0&channel=...&deviceId=...&queryType=1.
		sb.append("?");		
		sb.append("&clientType="+clientType);
		sb.append("&productType="+productType);
		sb.append("&clientVersion="+clientVersion);
		sb.append("&deviceVersion="+currentapiVersion);	
		sb.append("&versionCode="+clientVersionCode);
		sb.append("&priority="+priority);
		sb.append("&changeId="+changeId);
		// String concatenation turns a null channel or deviceId into the literal text null in the
		// URL.
		sb.append("&channel="+channel);
		sb.append("&deviceId="+deviceId);
		sb.append("&queryType="+queryType);
		versionUrl=sb.toString();
		L.d("=====versionUrl==========" + versionUrl);
		// Nothing here catches exceptions from the GET, so the caller must handle them; utf-8 is
		// passed to HttpClientUtils as the charset.
		return HttpClientUtils.httpGet(versionUrl, cookie, "utf-8");
	}
	
	/**
	 * 发送qq登录信息
	 * @param context
	 * @param cookie
	 * @param qqLoginJsonStr
	 * @return
	 */
	public static LoginResultWrapper postTencentAuthInfo(Context context, String cookie, String qqLoginJsonStr){
		// Starts as null, so any exception from the URL lookup or the request leaves null as the
		// return value, and callers must test for null instead of catching.
		LoginResultWrapper loginResponse = null;
		try {
			L.d("=========sendTencentAuthInfo======");
			String url = UrlUtils.getRestQQAuthUrl();
			// The QQ login JSON is forwarded unchanged, and the LoginResultWrapper comes back from
			// HttpClientUtils.
			loginResponse = HttpClientUtils.postTencentAuthInfo(url, cookie, qqLoginJsonStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginResponse;
	}
	
	/**
	 * 发送微博登录信息
	 * @param context
	 * @param cookie
	 * @param uid
	 * @param wbAccessToken
	 * @param weiboAccessExpiresTime
	 * @param refreshToken
	 * @return
	 */
	public static LoginResultWrapper postWeiboAuthInfo(Context context, String cookie, 
			String uid, String wbAccessToken, long weiboAccessExpiresTime, String refreshToken){
		LoginResultWrapper loginResponse = null;
		try {
			
			L.d("=========postWeiboAuthInfo======");
			// These four keys are the form fields posted; the expiry long becomes its decimal
			// text, so 7200 is sent as "7200".
			Map<String, String> data = new HashMap<String, String>();
			data.put("uid",uid);
			data.put("accessToken",wbAccessToken);
			data.put("expiresTime",String.valueOf(weiboAccessExpiresTime));
			data.put("refreshToken",refreshToken);
			String url = UrlUtils.getRestWeiboAuthUrl();
			loginResponse = HttpClientUtils.postAuthInfo(url, cookie, data);
			L.d("=========weiboLoginResponse======" + loginResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginResponse;
	}
	
	/**
	 * 发送微信登录信息
	 * @param context
	 * @param cookie
	 * @param code
	 * @param state
	 * @return
	 */
	public static LoginResultWrapper postWeixinAuthInfo(Context context, String cookie, String code, String state){
		LoginResultWrapper loginResponse = null;
		try {
			L.d("=========postWeixinAuthInfo======");
			Map<String, String> data = new HashMap<String, String>();
			// The WeChat authorization code and state are posted together with a fixed wyOpenAppId
			// value.
			data.put("code", code);
			data.put("state", state);
			data.put("wyOpenAppId", "YOUR_WY_OPEN_APP_ID");
			String url = UrlUtils.getRestWeixinAuthUrl();
			loginResponse = HttpClientUtils.postAuthInfo(url, cookie, data);
			L.d("=========weixinLoginResponse======" + loginResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginResponse;
	}
	
	/**
	 * 发送列表信息
	 * @param context
	 * @param cookie
	 * @param appJsonStr
	 * @return
	 */
	public static String sendAppList(Context context, String cookie, String appJsonStr){
		String url = UrlUtils.getSendAppListUrl();
		// An empty string, not null, marks failure here and in the other String-returning calls
		// below, so a failed call cannot be told apart from an empty server reply.
		String result = "";
		try {
			// appJsonStr is sent as a raw JSON body rather than as form fields.
			result = HttpClientUtils.httpPostJson(url, cookie, appJsonStr);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 记录游戏启动信息
	 * @param context
	 * @param cookie
	 * @param appPackageName
	 * @param appId
	 * @param uniqueKey
	 * @param userToken
	 * @return
	 */
	public static String sendGameStart(Context context, String cookie,
			String appPackageName,String appId,String uniqueKey,String userToken){
		String result = "";
		try {
			// Same four fields as sendGameExit; only the URL differs, so the server tells a start
			// from an exit by the endpoint alone.
			Map<String, String> data = new HashMap<String, String>();
			data.put("appId", appId);
			data.put("appPackageName", appPackageName);
			data.put("uniqueKey", uniqueKey);
			data.put("userToken", userToken);
			String url = UrlUtils.getGameStartUrl();
			result = HttpClientUtils.httpPost(url, cookie, data);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 记录游戏关闭信息
	 * @param context
	 * @param cookie
	 * @param appPackageName
	 * @param appId
	 * @param uniqueKey
	 * @param userToken
	 * @return
	 */
	public static String sendGameExit(Context context, String cookie,
			String appPackageName,String appId,String uniqueKey,String userToken){
		String result = "";
		try {
			Map<String, String> data = new HashMap<String, String>();
			data.put("appId", appId);
			data.put("appPackageName", appPackageName);
			data.put("uniqueKey", uniqueKey);
			data.put("userToken", userToken);
			// Exit reports go to their own endpoint; the field names must stay the same as in
			// sendGameStart.
			String url = UrlUtils.getGameExitUrl();
			result = HttpClientUtils.httpPost(url, cookie, data);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取个人中心信息
	 * @param context
	 * @param cookie
	 * @param userToken
	 * @return
	 */
	public static String getUserProfile(Context context, String cookie, String userToken){
		L.d("======getUserProfile======");
		String result = "";
		// When StringUtils.isEmpty reports the token empty, no request is made and "" is returned,
		// the same value a failed request gives.
		if(!StringUtils.isEmpty(userToken)){
			try {
				// The token is placed in the URL by UrlUtils rather than sent as a form field.
				String url = UrlUtils.getUserProfileUrl(userToken);
				result = HttpClientUtils.httpGet(url, cookie, "utf-8");
			} catch (Exception e) {
				L.d("===============" + e);
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * 获取同玩数据
	 * @param context
	 * @param cookie
	 * @param params
	 * @return
	 */
	public static String getTwGameInfo(Context context, String cookie, String params){
		String result = "";
		// The URL is built outside the try here and in the similar methods, so an exception from
		// UrlUtils reaches the caller instead of producing "".
		String url = UrlUtils.getTwGameInfoUrl();
		try {
			L.d("=========getTwGameInfo======");
			// params is posted as a JSON body, and the caller is responsible for its structure.
			result = HttpClientUtils.httpPostJson(url, cookie, params);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取社区数据
	 * @param context
	 * @param cookie
	 * @param appId
	 * @param sceneType
	 * @return
	 */
	public static String getUgcInfoByAppId(Context context, String cookie,int appId,int sceneType){
		String result = "";
		// appId and sceneType are carried in the URL rather than in a request body.
		String url = UrlUtils.getUgcInfoByAppId(appId,sceneType);
		try {
			L.d("=========getUgcInfoByAppId======");
			result = HttpClientUtils.httpGet(url, cookie, "utf-8");
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 修改昵称
	 * @param context
	 * @param cookie
	 * @param nickName
	 * @return
	 */
	public static String updateNickname(Context context, String cookie,String nickName){
		String result = "";
		String url = UrlUtils.getUpdateNickname();
		try {
			L.d("=========updateNickname======");
			Map<String, String> data = new HashMap<String, String>();
			// The only form field is nickname, and its value is sent unchanged.
			data.put("nickname", nickName);
			result = HttpClientUtils.httpPost(url, cookie, data);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 发送圈子信息
	 * @param cookie
	 * @param ugcInfo
	 * @param text
	 * @param ugcParam
	 * @param imageNames
	 * @param images
	 * @return
	 * @throws Exception
	 */
	public static String ugcx(String cookie, String ugcInfo, String text, String ugcParam,  String[] imageNames, ArrayList<byte[]> images) throws Exception
	{		
            // The boundary given here must match the one repeated in the Content-Type header set
            // below; if one changes without the other, the server cannot split the parts.
            MultipartEntity entity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, "----------ThIs_Is_tHe_bouNdaRY_$", Charset.defaultCharset());
            
            // Text parts are encoded as UTF-8 explicitly, while the entity itself is built with
            // the device's default charset.
            StringBody sb = new StringBody(text, Charset.forName("UTF-8"));
            entity.addPart("text", sb);
            
            StringBody sbParam = new StringBody(ugcParam, Charset.forName("UTF-8"));
            entity.addPart("parameter", sbParam);
            L.v("=========ugcx=========");
            StringBody sbUgcInfo = new StringBody(ugcInfo, Charset.forName("UTF-8"));
            entity.addPart("ugcInfo", sbUgcInfo);

            // add image file
            if(imageNames!=null && imageNames.length>0){
            	// imageNames drives the loop, and each name serves as both the form field name and
            	// the file name. images must hold at least as many entries in the same order, or
            	// get(i) throws IndexOutOfBoundsException to the caller.
            	for(int i=0;i<imageNames.length;i++){
            		String imageName = imageNames[i];
            		byte[] imageByte = images.get(i);
            		entity.addPart(imageName, new ByteArrayBody(imageByte,"image/png", imageName));
            	}
            }
            String url = UrlUtils.getPublishUgcUrl();
     		// 把文件加到HTTP的POST请求中
            HttpPost httpPost = new HttpPost(url);
            // The cookie header is optional; with a null cookie the request carries no session
            // data.
            if(cookie!=null){
            	httpPost.setHeader("Cookie", cookie);
            }
            httpPost.setEntity(entity);
            httpPost.addHeader("Content-Type", "multipart/form-data; charset=utf-8; boundary=----------ThIs_Is_tHe_bouNdaRY_$");
            
            // 发送POST请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Each call creates a new client, and execute blocks the calling thread until the
            // server responds.
            HttpResponse response = httpClient.execute(httpPost);    	            
            
            // 如果服务器成功地返回响应
            String string = "";
            // Only status 200 reads the body. Any other status returns an empty string; shutting
            // the client down releases the response and its connection either way.
            if (response.getStatusLine().getStatusCode() == 200) { 
               string = EntityUtils.toString(response.getEntity());  
                L.v("=========string=========" + string); 
            } 
            httpClient.getConnectionManager().shutdown();
            return string;
	}
	
	/**
	 * 上传用户头像
	 * @param cookie
	 * @param thumbImageByte
	 * @param originImageByte
	 * @return
	 * @throws Exception
	 */
	public static String uploadAvatar(String cookie, byte[] thumbImageByte, byte[] originImageByte) throws Exception
	{		
            // Follows the same hand-built multipart flow as ugcx, but adds only image parts.
            MultipartEntity entity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, "----------ThIs_Is_tHe_bouNdaRY_$", Charset.defaultCharset());
            // add image file
            if(thumbImageByte!=null && thumbImageByte.length>0){
            	String fileName = "thumbAvatar.jpg";
        		// The field names thumbImg and originImg tell the server which size each part is,
        		// and the file names are fixed.
        		entity.addPart("thumbImg", new ByteArrayBody(thumbImageByte,"image/png", fileName));
            }
            if(originImageByte!=null && originImageByte.length>0){
            	String fileName = "originAvatar.jpg";
        		entity.addPart("originImg", new ByteArrayBody(originImageByte,"image/png", fileName));
            }
            String url = UrlUtils.getUploadAvatarUrl();
     		// 把文件加到HTTP的POST请求中
            HttpPost httpPost = new HttpPost(url);
            if(cookie!=null){
            	httpPost.setHeader("Cookie", cookie);
            }
            httpPost.setEntity(entity);
            httpPost.addHeader("Content-Type", "multipart/form-data; charset=utf-8; boundary=----------ThIs_Is_tHe_bouNdaRY_$");
            
            // 发送POST请求
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);    	            
            
            // 如果服务器成功地返回响应
            String string = "";
            // Any status other than 200 returns an empty string, the same as in ugcx.
            if (response.getStatusLine().getStatusCode() == 200) { 
               string = EntityUtils.toString(response.getEntity());  
                L.v("=========string=========" + string); 
            } 
            httpClient.getConnectionManager().shutdown();
            return string;
	}
	
	
}
