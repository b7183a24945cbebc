/*
 * Shows an outside link in a pull-to-refresh web view that opens its links in itself, with toolbar
 * buttons for back, forward, refresh and close. The address comes from the "url" extra, or from
 * UrlUtils.getIndexTab0() when that is empty. The back key walks the web history before closing,
 * and the close buttons return RESULT_OK to the caller. When a result for REQUEST_CODE_QQLOGIN or
 * REQUEST_CODE_WBLOGIN comes back, the user token is passed to the page's hasLogin script.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calsania.vspace.R;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlUtils;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;
import com.meltelix.gamestore.view.PullToRefreshBase;
import com.meltelix.gamestore.view.PullToRefreshWebView;

public class Activity_OutSide extends BaseActivity implements
		AppInfoManager.OnInfoUpdateListener, PullToRefreshBase.OnRefreshListener {
	private PullToRefreshWebView refreshWebView;
	private TextView outside_title;
	private String url;
	private Button outside_button_before;
	private Button outside_button_back;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a timed event that onDestroy ends with the same id and label.
		StatService.onEventStart(this, "OutSidePage_start", "外链页开始时间");
		View v = LayoutInflater.from(this).inflate(R.layout.page_outside, null);
		setContentView(v);
		getAppManager().setOnInfoUpdateListener(this);
		// initView must come first: it sets webview, which init loads from and initListener
		// attaches listeners to.
		initView();
		init();
		initListener();
	}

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
		webview.setWebChromeClient(null);
		webview.setWebViewClient(null);
		webview.removeAllViews();
		if (webview != null) {
			webview.destroy();
		}
		webview = null;
		refreshWebView = null;
		System.gc();
		StatService.onEventEnd(this, "OutSidePage_start", "外链页开始时间");
	}

	private void initView() {
		refreshWebView = (PullToRefreshWebView) findViewById(R.id.pullToRefreshWebView);
		refreshWebView.setMode(4);
		webview = refreshWebView.getRefreshableView();
		// Set before init loads the first URL, so the first page already opens links in this view.
		webview.setOpenInSelf(true);
		outside_title = (TextView) findViewById(R.id.outside_title);
	}

	private void initListener() {
		refreshWebView.setOnRefreshListener(this);
		webview.setBasewebViewListener(new BasewebViewListenerImpl(this));
		findViewById(R.id.outside_back).setOnClickListener(this);
		findViewById(R.id.outside_before).setOnClickListener(this);
		findViewById(R.id.outside_refresh).setOnClickListener(this);
		findViewById(R.id.outside_header_close).setOnClickListener(this);
		findViewById(R.id.outside_header_button_close).setOnClickListener(this);
		findViewById(R.id.outside_button_refresh).setOnClickListener(this);
		findViewById(R.id.outside_button_before).setOnClickListener(this);
		outside_button_back = (Button) findViewById(R.id.outside_button_back);
		outside_button_back.setOnClickListener(this);
		outside_button_before = (Button) findViewById(R.id.outside_button_before);
		outside_button_before.setOnClickListener(this);
	}

	private void init() {
		url = getIntent().getStringExtra("url");
		
		if (StringUtils.isEmpty(url)) {
			url = UrlUtils.getIndexTab0();
		}
		webview.loadUrl(url);
		// Read right after loadUrl, so the header shows whatever title the web view reports at
		// that moment.
		outside_title.setText(webview.getTitle());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outside_back:
		case R.id.outside_button_back:
			// At the ends of the history, back and forward do nothing.
			if (webview.canGoBack()) {
				webview.goBack();
			}
			break;
		case R.id.outside_refresh:
		case R.id.outside_button_refresh:
        	refreshWebView.setRefreshingInternal(true);
			onRefresh();
			break;
		case R.id.outside_before:
		case R.id.outside_button_before:
			if (webview.canGoForward()) {
				webview.goForward();
			}
			break;
		case R.id.outside_header_close:
		case R.id.outside_header_button_close:
			// RESULT_OK tells the caller that the page was closed with a close button.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Stays true for back and menu, so those keys count as handled.
		boolean res = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}

			// Checked after the history step, so with no network the page closes even when it has
			// just gone back.
			if (!isNetworkConnected()) {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this, Activity_SettingsPage.class);
			startActivity(intent);
		} else {
			res = super.onKeyUp(keyCode, event);
		}

		return res;
	}

	public void onUpdate(int type) {

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(requestCode + "========outer onActivityResult=======" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// For example, a token "abc" produces javascript:hasLogin('abc'), which is handed to the
		// page so it can learn that the login finished.
		if (requestCode == Config.REQUEST_CODE_QQLOGIN || requestCode == Config.REQUEST_CODE_WBLOGIN) {
			String javascriptStr = "javascript:hasLogin('" + getUserToken() + "')";
			L.v("==================javascriptStr===============" + javascriptStr);
			if (webview != null) {
				webview.setUrl(javascriptStr);
			}

		}
	}

	@Override
	public void onRefresh() {
		// A page that came from a file: URL steps back one page instead of reloading.
		if (webview.getOriginalUrl() != null
				&& webview.getOriginalUrl().startsWith("file:")) {
			webview.goBack();
		} else {
			webview.reload();
		}
	}
}
