/*
 * Intercepts URL loads from a BaseWebView and routes them by a "tp" query parameter. Each URL is
 * first parsed into a UrlInfo and given client, channel and version parameters. tp then selects a
 * target activity, a silent download or a JavaScript callback, and routing parameters are removed
 * before the rebuilt URL is passed on. URLs that are not routed are reloaded with the added
 * parameters and announced by an app-local broadcast.
 */
package com.meltelix.gamestore.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.calsania.vspace.bean.AppInfo;

import com.meltelix.gamestore.activity.Activity_Callback;
import com.meltelix.gamestore.activity.Activity_DetailPage;
import com.meltelix.gamestore.activity.Activity_DownLoadPage;
import com.meltelix.gamestore.activity.Activity_FullPage;
import com.meltelix.gamestore.activity.Activity_OutSide;
import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BasewebViewListenerImpl implements BaseWebView.BasewebViewListener{
	
	private Context context;
	private Map<String, Integer> map;
	private AppInfo appInfo;
	private AppInfoManager appInfoManager;
	public BasewebViewListenerImpl(Context context) {
		this(context, null,null);
	}
	public BasewebViewListenerImpl(Context context, AppInfoManager.OnInfoUpdateListener listener,AppInfo info){
		this.context=context;
		this.appInfo=info;
		// The listener is registered on the shared manager instance, not on this object.
		this.appInfoManager=AppInfoManager.getInstance(context);
		if(listener != null){
			appInfoManager.setOnInfoUpdateListener(listener);
		}
		// Maps a nav value to the tab index passed to Activity_TabPage. A name not in this map
		// leaves the URL unrouted.
		map=new HashMap<String, Integer>();
		map.put("home", 0);
		map.put("daren", 1);
		map.put("video",2);
		map.put("rank", 3);
		map.put("catalog",4);
	}

	@Override
	public boolean shouldOverrideUrlLoading(BaseWebView webView, String url) {
		boolean result=false;
		L.v("=======BaseWebViewImpl Origin url======="+url);

		//tp=func&type=in&dl={"appId": 9748}
		//tp=full&title='游戏详情'&url=...

		UrlBuilder.UrlInfo urlInfo = UrlBuilder.getUrlInfo(url);
		// This runs before routing, so every rebuilt URL, whether forwarded or reloaded, carries
		// the extra parameters.
		populateBasicParam(context, urlInfo);
		//如果是weixin请求，替换tp=outer
		if( !webView.isOpenInSelf() && (url.startsWith("http://mp.weixin.qq.com") || url.startsWith("https://mp.weixin.qq.com"))){
			urlInfo.put("tp" , "outer");
		}
				
		String tpValue=urlInfo.getQueryParameter("tp");
		if(tpValue!=null){
			// tp is removed before any branch rebuilds the URL, so target pages never see it. An
			// unrecognized tp value falls through to the reload at the end, also without tp.
			urlInfo.removekey("tp");
			if (tpValue.equals("func")) {			
				String dl = urlInfo.getQueryParameter("dl");
				if(dl!=null){
					//url为功能块链接内容，TP:FUNC&&DL:...
					urlInfo.removekey("dl");
					String newUrl = urlInfo.getUrl();
					Intent intent=createIntent(context, Activity_DetailPage.class);
					intent.putExtra("info", dl);
					intent.putExtra("url", newUrl);
					L.v("=======url======="+newUrl);
					context.startActivity(intent);
				}else{
					//url为普通功能快链接
					Intent intent=createIntent(context, Activity_FullPage.class);
					// This branch forwards the original url, not the rebuilt one, so the URL keeps
					// tp and lacks the added parameters.
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
				//拦截处理
				return true;
			}else if(tpValue.equals("main")){
				String nav=urlInfo.getQueryParameter("nav");
				urlInfo.removekey("nav");
				if(nav != null){
					Intent intent=createIntent(context, Activity_TabPage.class);
					// Example: "...?tp=main&nav=daren&x=1" gives index 1 and a URL that keeps x
					// plus the added parameters. A missing or unmapped nav falls through to the
					// reload.
					Integer index = map.get(nav);
					if(index != null){
						String url1 = urlInfo.getUrl();
						intent.putExtra("index", index);
						intent.putExtra("url", url1);
						context.startActivity(intent);
						//拦截处理
						return true;
					}
				}
			}else if(tpValue.equals("full")){
				// link:tp=full&title='游戏详情'&url=...	
				String title = urlInfo.getQueryParameter("title");
				urlInfo.removekey("title");
				Intent intent=createIntent(context, Activity_FullPage.class);
				String newUrl=urlInfo.getUrl();
				intent.putExtra("url", newUrl);
				L.v("=======url======="+newUrl);
				intent.putExtra("title", title);
				context.startActivity(intent);
				return true;
			}else if(tpValue.equals("outer")){
				String newUrl = urlInfo.getUrl();
				Intent intent=createIntent(context, Activity_OutSide.class);
				intent.putExtra("url", newUrl);
				L.v("url==="+newUrl);
				context.startActivity(intent);
				//拦截处理
				return true;
			}else if(tpValue.equals("fs")){
				String deskIcon=urlInfo.getQueryParameter("deskIcon");
				urlInfo.removekey("deskIcon");
				String newUrl=urlInfo.getUrl();
				Intent intent=createIntent(context, Activity_OuterGame.class);
				intent.putExtra("url", newUrl);
				intent.putExtra("deskIcon", deskIcon);
				L.v("=====BaseWebViewImpl=====url===>"+newUrl);
				context.startActivity(intent);
				return true;
			}else if(tpValue.equals("callback")){
				// The URL is built before callback and state are read, and neither is removed, so
				// the forwarded URL still contains both.
				String newUrl = urlInfo.getUrl();
				Intent intent=createIntent(context, Activity_Callback.class);
				intent.putExtra("url", newUrl);
				String callback = urlInfo.getQueryParameter("callback");
				String state = urlInfo.getQueryParameter("state");
				// state is attached only when a non-empty callback is. The activity is started for
				// a result under Config.REQUEST_CODE_CALLBACK, so context must be an Activity.
				if(!StringUtils.isEmpty(callback)){
					intent.putExtra("callback", callback);
					if(!StringUtils.isEmpty(state)){
						intent.putExtra("state", state);
					}
				}
				L.v("callback url ===" + newUrl);
				L.v("callback===" + callback);
				L.v("state===" + state);
				((Activity)context).startActivityForResult(intent,Config.REQUEST_CODE_CALLBACK);
				//拦截处理
				return true;
			}else if(tpValue.equals("silent")){
				//静默下载
				L.v("===========silent=======");
				String dl = urlInfo.getQueryParameter("dl");
				urlInfo.removekey("dl");
				urlInfo.getUrl();
				// An AppInfo given to the constructor takes precedence; the dl JSON is parsed only
				// when none was given.
				if(appInfo==null) {
					AppInfo info = JsonUtils.jsonParseInfo(dl);
					appInfoManager.downloadApp(info,(Activity) context);
				}else{
					appInfoManager.downloadApp(appInfo,(Activity) context);
				}
				String callback = urlInfo.getQueryParameter("callback");
				L.v("===========callback======="+callback);
				// Only a plain function name is called back, and state goes in as a quoted string
				// literal (with % escaped, since a javascript: url is percent-decoded).
				if(!StringUtils.isEmpty(callback) && callback.matches("[\\w$.]+")){
					String state = urlInfo.getQueryParameter("state");
					L.v("===========state======="+state);
					if(StringUtils.isEmpty(state)){
						state="''";
					}else{
						state=JSONObject.quote(state).replace("%", "\\u0025");
					}
					String javascript = "javascript:"+callback+"("+state+")";
					L.v("===========javascript======="+javascript);
					webView.setUrl(javascript);
				}
				// The download page opens whether or not a callback ran.
				Intent intent = new Intent(context,Activity_DownLoadPage.class);
				context.startActivity(intent);
				//拦截处理
				return true;
			}
		}
		else{
			if(url.startsWith("weixin")){
				// A URL without tp that has this scheme prefix is handed to the system as a view
				// intent and is not loaded in the web view.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				((Activity)context).startActivity(intent);
				return true;
			}
		}

			String newU = urlInfo.getUrl();
			// Before Android O, the rebuilt URL is loaded here and true reports the load as
			// handled. From O on, false is returned and no load is issued here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				webView.loadUrl(newU);
				result = true;
			} else {
				result = false;
			}
		// Sent with the rebuilt URL on both paths, and restricted to this app's own package.
		Intent intent = new Intent("hlmy.game.webview.load");
		intent.setPackage(context.getPackageName());
		intent.putExtra("loadUrl", newU);
		context.sendBroadcast(intent);

		return result;
	}

	protected Intent createIntent(Context context,Class<? extends Activity> cls){
		Intent intent=new Intent(context, cls);
		return intent;
	}
	

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		
	}

	/**
	 * URLs from the listed hosts (the contains check also covers every prefix above it) have
	 * client, fork and f removed and v set to "2.0". All other URLs get client=1, fork=4, f and
	 * chn set to the channel, and v set to the version name. The URL tested is rebuilt from
	 * urlInfo, so it already reflects earlier edits.
	 */
	static void populateBasicParam(Context context, UrlBuilder.UrlInfo urlInfo) {
		if (urlInfo != null) {
			String url = urlInfo.getUrl();
			if (url.startsWith("http://wappaygw.alipay.com")
					|| (url.startsWith("https://wappaygw.alipay.com"))
					|| (url.startsWith("http://mclient.alipay.com"))
					|| (url.startsWith("https://mclient.alipay.com"))
					|| (url.contains("alipay.com"))) {
				urlInfo.removekey("client");
				urlInfo.removekey("fork");
				urlInfo.removekey("f");
				urlInfo.put("v", "2.0");
			} else {
				urlInfo.put("client", "1");
				urlInfo.put("fork", "4");
				String channel = Config.getChannel(context);
				L.d("=======channel=======" + channel);
				urlInfo.put("f", channel);
				urlInfo.removekey("chn");
				urlInfo.put("chn", channel);
				String version = Config.getVersionName(context);
				L.d("=======version=======" + version);
				urlInfo.put("v", version);
				L.d("=======current url=======" + urlInfo.getUrl());
			}
		}
	}
	

	@Override
	public void onPageFinished(BaseWebView webView, String url) {
			
	}

}
