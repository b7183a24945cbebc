/*
 * Shows a game's detail page in a pull-to-refresh web view, with a footer whose button or progress
 * bar follows the app's download state. init parses the app info sent in the intent, loads the
 * page and, when info is present, creates the handler and download observer. onStart and onResume
 * match the info again through the app manager. While the page is in the foreground, the observer
 * watches the downloads provider and posts message 100 to ObHandler, which refreshes the info and
 * redraws the footer. Footer clicks download, install or open depending on state. A share-success
 * broadcast is answered into the page's script only when this page's url is the one saved on its
 * last resume.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.calsania.vspace.R;
import cn.calsania.vspace.bean.AppInfo;
import cn.calsania.vspace.constants.ConstKey;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlUtils;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;
import com.meltelix.gamestore.view.PopupShare;
import com.meltelix.gamestore.view.PullToRefreshBase;
import com.meltelix.gamestore.view.PullToRefreshWebView;
import com.meltelix.gamestore.view.TextProgressBar;
import com.mozillaonline.providers.downloads.Downloads;

public class Activity_DetailPage extends BaseActivity implements AppInfoManager.OnInfoUpdateListener,PullToRefreshBase.OnRefreshListener{
	
	private String url;//webview刚启动时要加载的url
	private AppInfo info;//对应本页面url的应用信息
	private Button footer_btn_info;//游戏下载按钮
	private TextProgressBar footer_progress;//游戏下载进度条
	private TextView header_text;//标题栏--详情
	/**
	 * Created in init only when the intent carries app info; the download observer posts its
	 * change messages to it.
	 */
	ObHandler handler;//监听应用下载状态时所需要的handler对象
	/**
	 * Replaced in each onStart, registered in onResume and unregistered in onPause, so at most one
	 * instance is registered at a time.
	 */
	DownloadChangeObserver dlObserver;
	
	private PullToRefreshWebView refreshWebView;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v = LayoutInflater.from(this).inflate(R.layout.page_detail,
				null);
		setContentView(v);
		
		initView();
		init();
		initListener(); 
		L.d("=====DetailPage===Oncreate===>" + url);
		
		//注册广播接收,微信分享
		registerReceiver(weixinShareReceiver, new IntentFilter("weixin.share.success"), ConstKey.RECEIVER_PERMISSION, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Saving the url on every resume marks this page as the foreground one, which the share
		// receiver checks before answering.
		sp.edit().putString("weixin_share_current_url", url).commit();
		
		//注册下载监听
		if(dlObserver != null){
			getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, dlObserver);
			// Matching again on resume catches state changes made while the observer was off; the
			// returned value is discarded here, unlike in onStart.
			getAppManager().matchAppInfo(info);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		//注册系统下载监听， 更新footer界面工具条
		if(info != null){
			// A fresh observer is safe here because onPause has already unregistered the previous
			// one. On first start it replaces the one made in init before onResume registers it.
			dlObserver = new DownloadChangeObserver(handler);
			info = getAppManager().matchAppInfo(info);
			setFooter(info);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webview.setWebChromeClient(null);
		webview.setWebViewClient(null);
		webview.removeAllViews();
		if (webview != null) {
			webview.destroy();
		}
		webview = null;
		refreshWebView = null;
		
		unregisterReceiver(weixinShareReceiver);
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
		//取消下载监听
		if(dlObserver != null){
			getContentResolver().unregisterContentObserver(dlObserver);
		}
		
	}
	
	private void initView(){
		refreshWebView = (PullToRefreshWebView)findViewById(R.id.pullToRefreshWebView);
		refreshWebView.setMode(4);
		webview = refreshWebView.getRefreshableView();
		
		header_text = (TextView) findViewById(R.id.detail_header_text);
		footer_btn_info = (Button) findViewById(R.id.detail_footer_btn_info);
		footer_progress = (TextProgressBar) findViewById(R.id.detail_footer_progess);
	}
	
	private void initListener(){
		refreshWebView.setOnRefreshListener(this);
		footer_btn_info.setOnClickListener(this);
		webview.setBasewebViewListener(new BasewebViewListenerImpl(this,this,info ));
		findViewById(R.id.detail_header_back).setOnClickListener(this);
		findViewById(R.id.detail_header_logo).setOnClickListener(this);
		findViewById(R.id.detail_header_home).setOnClickListener(this);
		findViewById(R.id.detail_header_share).setOnClickListener(this);
		findViewById(R.id.detail_header_refresh).setOnClickListener(this);
	}
	/**
	 * 获得传过来的url
	 */
	private void init(){
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		String strInfo = intent.getStringExtra("info");
		

		// When parsing gives null, only the page is loaded and no handler or observer is made, so
		// onStart, onResume and onPause skip the download work.
		info = JsonUtils.jsonParseInfo(strInfo);

		L.d("==========url=========" + url);
		L.d("==========info=========" + info);
		
		if(StringUtils.isEmpty(url)){
			url = UrlUtils.getIndexTab0();//默认链接到首页
		}
		
		if(info == null) {
			
			webview.loadUrl(url);
		}else {
			webview.loadUrl(url);
			header_text.setText(info.name);//标题栏--详情
			//注册系统下载监听， 更新footer界面工具条
			handler = new ObHandler();
			dlObserver = new DownloadChangeObserver(handler);
			L.d("==========dlObserver=========" + dlObserver);
			// The result of matchAppInfo is the info used from now on, so the field is replaced
			// before the footer is drawn.
			info = getAppManager().matchAppInfo(info);
			L.d("==========info=========" + info);
			setFooter(info);
		}
		
	}

	/**
	 * set footer toolbar 
	 * 更新footer的UI
	 * @param info
	 */
	public void setFooter(AppInfo info) {//更新footer的UI
		// A state matching none of these cases leaves the footer untouched.
		switch (info.state) {
		case AppInfo.STATE_NULL:// 需要下载显示 ‘下载’按钮
			// With no size known, the button is neither shown nor relabeled.
			if (info.size == null) {
				return;
			}
				footer_btn_info.setVisibility(View.VISIBLE);
				footer_progress.setVisibility(View.INVISIBLE);
				footer_btn_info.setText(getResources().getString(R.string.detail_footer_btn_dl).concat(info.size).concat("MB"));

			break;
		case AppInfo.STATE_CONDUCTED: //正在下载,显示进度
			footer_btn_info.setVisibility(View.INVISIBLE);
			footer_progress.setVisibility(View.VISIBLE);
			// Progress is a percentage: dl_size 30 with app_size 200 gives 30 / (200 / 100.0) =
			// 15.0.
			footer_progress.setProgress(info.dl_size / (info.app_size / 100.0));
			break;
		case AppInfo.STATE_COMPLETED:  //已下载完，显示 ‘安装’按钮
			footer_btn_info.setVisibility(View.VISIBLE);
			footer_progress.setVisibility(View.INVISIBLE);
			footer_btn_info.setText(getResources().getString(R.string.detail_footer_btn_install).concat(info.name));
			break;
			
		case AppInfo.STATE_INSTALLED: // 已安装
			footer_btn_info.setVisibility(View.VISIBLE);
			footer_progress.setVisibility(View.INVISIBLE);
			//打开应用
			footer_btn_info.setText(getResources().getString(R.string.detail_footer_btn_open).concat(info.name));
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_footer_btn_info:
			if(info == null)
				return;
			// There is no case for a running download, so tapping the footer during a download
			// does nothing.
			switch (info.state) {
			
			case AppInfo.STATE_NULL:// 需要下载  显示 下载按钮
				StatService.onEvent(this, "DetailPage_download", "下载按钮事件");
				getAppManager().downloadApp(info, this);
				// After the download starts, the page's dlStat() script is called and the download
				// center opens on top of this page.
				webview.loadUrl("javascript:dlStat()");
				
				//跳转到下载中心页面
				Intent downloadPageIntent = new Intent(this,Activity_DownLoadPage.class);
				startActivity(downloadPageIntent);
				
				break;
				
				case AppInfo.STATE_COMPLETED:  // 已下载 显示 安装按钮
				StatService.onEvent(this, "DetailPage_insatall", "安装按钮事件");
				getAppManager().installApp(info);
				break;
				
				case AppInfo.STATE_INSTALLED: // 已安装   显示 打开 按钮 
					StatService.onEvent(this, "DetailPage_open", "打开按钮事件");
				 	getAppManager().openApp(info);
				break;
			}
			
			break;
		case R.id.detail_header_back:
		case R.id.detail_header_logo:

			// Unlike the hardware back key, this steps back first and checks the network after, so
			// when offline it both goes back and finishes.
			if(webview.canGoBack()){
				webview.goBack();//（返回上一页面）
			}else{
				finish();
			}
			
			if(!isNetworkConnected()){
				finish();
			}
			
			break;
			
		case R.id.detail_header_home:
			StatService.onEvent(this, "DetailPage_goHome", "回首页按钮事件");
			Intent intent = new Intent(this,Activity_TabPage.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing tab page forward and drops activities
			// above it; this page then finishes itself too.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			
		case R.id.detail_header_share://分享
			
			PopupShare sharePopup = new PopupShare(this, webview, ViewGroup.LayoutParams.WRAP_CONTENT,
        			ViewGroup.LayoutParams.WRAP_CONTENT);
        	sharePopup.show(v);
        	break;
        	
		case R.id.detail_header_refresh:
			StatService.onEvent(this, "DetailPage_refresh", "刷新按钮事件");
			refreshWebView.setRefreshingInternal(true);
			onRefresh();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 监听手机物理"返回"按钮的点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			
			// When offline the page closes at once instead of walking web history, and the key is
			// reported unhandled.
			if(!isNetworkConnected()){
				finish();
				return false;
			}
			if(webview.canGoBack()){
				webview.goBack();//（返回上一页面）
				
			}else{
				finish();
			}
			
			 
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onUpdate(int type) {
		// Redraws from the current info whatever the update type.
		setFooter(info);
	}

	private class DownloadChangeObserver extends ContentObserver {

		private ObHandler handler;

		public DownloadChangeObserver(ObHandler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// ObHandler acts only on what 100, so the value must match on both sides.
			Message msg = new Message();
			msg.what = 100;
			handler.sendMessage(msg);
		}
	}

	private class ObHandler extends Handler {
		/**
		 * The no-argument Handler binds to the creating thread's looper. init creates it during
		 * onCreate, so that is the main thread and handleMessage may touch views.
		 */
		public ObHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// The download state stored in info is refreshed before the footer is redrawn from
				// it.
				getAppManager().changeInfoDlState(info);
				setFooter(info);
			}
		}
	}
	@Override
	public void onRefresh() {
		// A local file: page is left by going back rather than being reloaded.
		if(webview.getOriginalUrl() != null && webview.getOriginalUrl().startsWith("file:")){
			webview.goBack();
		}else{
			webview.reload();
		}
	}
	
	/**
	 * 微信分享成功，通知js
	 */
	private BroadcastReceiver weixinShareReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(webview != null){
				String cachedUrl = sp.getString("weixin_share_current_url", "");
				// Only the page whose url was saved on its last resume answers; other detail pages
				// receiving the same broadcast ignore it.
				if(cachedUrl.equals(url)){//只有对应的页面需要处理
					// Without a saved type, the timeline case is assumed and the page's
					// callbackFunc, when defined, gets err_msg share_timeline:ok; any other type
					// gets send_app_msg:ok.
					String shareTypeStr = sp.getString("weixin_share_type", "menu:share:timeline");
					if("menu:share:timeline".equals(shareTypeStr)){
						webview.loadUrl("javascript: if(callbackFunc!=undefined){var resp = {err_msg:'share_timeline:ok'}; callbackFunc(resp)}");
					}else{
						webview.loadUrl("javascript: if(callbackFunc!=undefined){var resp = {err_msg:'send_app_msg:ok'}; callbackFunc(resp)}");
					}
				}
			}
			
		}
	};
}
