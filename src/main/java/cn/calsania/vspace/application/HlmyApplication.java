/*
 * Application subclass that, at process start, stores itself statically, runs Frontia
 * initialisation and then builds a WeChat API handle that getWxApi hands to other code; getWxApi
 * returns null until onCreate has run.
 */
package cn.calsania.vspace.application;

import android.content.Context;

import com.baidu.frontia.FrontiaApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class HlmyApplication extends FrontiaApplication{
	
	private static HlmyApplication application;
	private static IWXAPI wxApi;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		FrontiaApplication.initFrontiaApplication(application);
		init();
		wxApi = initWxApi(application);
	}
	
	public static void init(){
	}
	
	public static IWXAPI initWxApi(Context context){
		// The same id string must be given to both createWXAPI and registerApp below.
		String appId_wx = "WX_APP_ID_PLACEHOLDER";
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId_wx, true);
		api.registerApp(appId_wx);
		return api;
	}
	
	public static IWXAPI getWxApi() {
		return wxApi;
	}
	
}
