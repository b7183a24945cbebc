/*
 * Hosts a pull-to-refresh web view for a callback flow. onCreate runs initView, init and
 * initListener in that order, because the last two use the web view that initView takes from the
 * refresh container. init copies the intent's callback name and state onto the web view before the
 * first page load. When a QQ or Weibo login request returns, a hasLogin script carrying the user
 * token is pushed into the page. An analytics event is started in onCreate and ended in onDestroy
 * to time the visit.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import cn.calsania.vspace.R;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlUtils;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;
import com.meltelix.gamestore.view.PullToRefreshBase;
import com.meltelix.gamestore.view.PullToRefreshWebView;

public class Activity_Callback extends BaseActivity implements PullToRefreshBase.OnRefreshListener{
	
	private String url;//webview刚启动时要加载的url
	private String callbackName;
	private String state;
	
	private PullToRefreshWebView refreshWebView;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//track activity's time
		StatService.onEventStart(this, "CallbackPage_start", "callback页开始时间");
		
		View v = LayoutInflater.from(this).inflate(R.layout.page_callback,
				null);
		setContentView(v);
		
		initView();
		init();
		initListener(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clients are detached and child views removed before destroy, so no client callbacks
		// reach this activity while the web view is torn down.
		webview.setWebChromeClient(null);
		webview.setWebViewClient(null);
		webview.removeAllViews();
		if (webview != null) {
			webview.destroy();
		}
		webview = null;
		refreshWebView = null;
		
		
		StatService.onEventEnd(this, "CallbackPage_start", "callback页开始时间");
	}
	
	private void initView(){
		refreshWebView = (PullToRefreshWebView)findViewById(R.id.pullToRefreshWebView);
		refreshWebView.setMode(4);
		webview = refreshWebView.getRefreshableView();
		
		findViewById(R.id.detail_header_share).setVisibility(View.GONE);
		findViewById(R.id.detail_header_home).setVisibility(View.GONE);
	}
	
	private void initListener(){
		refreshWebView.setOnRefreshListener(this);
		webview.setBasewebViewListener(new BasewebViewListenerImpl(this ));
		findViewById(R.id.detail_header_back).setOnClickListener(this);
		findViewById(R.id.detail_header_refresh).setOnClickListener(this);
	}
	/**
	 * 获得传过来的url
	 */
	private void init(){
		
		Intent intent = getIntent();
		// Either extra may be absent, in which case null is stored on the web view.
		callbackName = intent.getStringExtra("callback");//要执行的JS的function名
		state = intent.getStringExtra("state");
		
		L.v("===============================callbackName================" + callbackName);
		L.v("===============================state================" + state);
		
		webview.mCallback = callbackName;
		webview.mState = state;
		
		url = intent.getStringExtra("url");
		// A missing or empty url extra falls back to the home tab link, so a page is always
		// loaded.
		if(StringUtils.isEmpty(url)){
			url = UrlUtils.getIndexTab0();//默认链接到首页
		}
		
		webview.loadUrl(url);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_header_back:
			// RESULT_OK is set only by the header back button; leaving by the hardware back key
			// finishes without setting a result.
			setResult(RESULT_OK);
			finish();
			break;
			
		case R.id.detail_header_refresh:
			// The refresh indicator is shown first, then the same path as a pull gesture runs.
			refreshWebView.setRefreshingInternal(true);
			onRefresh();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are handled here without calling super and return false; every other key
		// goes to super.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webview.canGoBack()){
				webview.goBack();//（返回上一页面）
				
			}else{
				finish();
			}
			
			// When offline the activity finishes even after it has just stepped back in web
			// history.
			if(!isNetworkConnected()){
				finish();
			}
			
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			Intent intent = new Intent(this, Activity_SettingsPage.class);
			startActivity(intent);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(requestCode+"========callback onActivityResult=======" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two login request codes trigger the script; other results are just passed to
		// super.
		if(requestCode == Config.REQUEST_CODE_QQLOGIN || requestCode == Config.REQUEST_CODE_WBLOGIN) {
			
			// The token is wrapped in single quotes, so a token abc gives
			// javascript:hasLogin('abc').
			String javascriptStr = "javascript:hasLogin('"+getUserToken()+"')";
			
			L.v( "==================javascriptStr===============" +javascriptStr);
			
			if(webview != null){
				webview.setUrl(javascriptStr);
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
	
}
