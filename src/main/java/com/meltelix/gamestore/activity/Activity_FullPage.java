/*
 * Shows one web page full screen inside a pull-to-refresh web view, taking its address from the
 * intent extra "url" (or UrlUtils.getIndexTab0() when that is empty) and its header title from the
 * "title" extra. The parsed URL picks the screen orientation and an optional share URL. The header
 * back/logo buttons and the back key share the same exit path: step back in the web history first,
 * and only when there is none either finish or open Activity_TabPage. onResume stores this page's
 * url under "weixin_share_current_url", and the "weixin.share.success" receiver only answers the
 * page when that stored value still equals its own url.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import cn.calsania.vspace.R;
import cn.calsania.vspace.constants.ConstKey;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlBuilder;
import com.meltelix.gamestore.utils.UrlUtils;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;
import com.meltelix.gamestore.view.PopupShare;
import com.meltelix.gamestore.view.PullToRefreshBase;
import com.meltelix.gamestore.view.PullToRefreshWebView;

public class Activity_FullPage extends BaseActivity implements
		AppInfoManager.OnInfoUpdateListener, PullToRefreshBase.OnRefreshListener {
	private PullToRefreshWebView refreshWebView;
	private TextView header_text;
	/**
	 * Parsed form of url, built in init; later queried for "orientation" and "shareurl".
	 */
	private UrlBuilder.UrlInfo urlinfo;
	private String url;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a timed event that onDestroy ends with the same id and label.
		StatService.onEventStart(this, "FullPage_start", "全屏页开始时间");
		View v = LayoutInflater.from(this).inflate(R.layout.page_full, null);
		setContentView(v);
		getAppManager().setOnInfoUpdateListener(this);
		// Order matters: initView sets webview and header_text, which init uses to load the page
		// and set the title, and initListener attaches listeners to the same webview.
		initView();
		init();
		initListener();

		L.d("======Fullpage =====OnCreate===>" + url);
		// Runs after init, so urlinfo is already parsed; for example "...?orientation=landscape"
		// gives landscape, while any other value or no parameter gives portrait.
		if (urlinfo != null
				&& "landscape".equals(urlinfo.getQueryParameter("orientation"))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Only broadcasters holding ConstKey.RECEIVER_PERMISSION can reach the receiver; onDestroy
		// unregisters it.
		registerReceiver(weixinShareReceiver, new IntentFilter(
				"weixin.share.success"), ConstKey.RECEIVER_PERMISSION, null);

	}

	protected void onResume() {
		super.onResume();
		L.d("======Fullpage =====OnResume===>" + url);
		// Each resume overwrites the stored url, so the receiver of the page resumed last is the
		// one that answers a share result.
		sp.edit().putString("weixin_share_current_url", url).commit();
	}

	protected void onPause() {
		L.d("======Fullpage =====OnPause===>" + url);
		super.onPause();
	}

	private void initView() {
		refreshWebView = (PullToRefreshWebView) findViewById(R.id.pullToRefreshWebView);
		refreshWebView.setMode(4);
		// webview is not declared in this class; every later use depends on this assignment from
		// the pull-to-refresh wrapper.
		webview = refreshWebView.getRefreshableView();
		header_text = (TextView) findViewById(R.id.detail_header_text);
	}

	private void initListener() {
		refreshWebView.setOnRefreshListener(this);
		webview.setBasewebViewListener(new BasewebViewListenerImpl(this));
		findViewById(R.id.detail_header_back).setOnClickListener(this);
		findViewById(R.id.detail_header_logo).setOnClickListener(this);
		findViewById(R.id.detail_header_share).setOnClickListener(this);
		findViewById(R.id.detail_header_home).setOnClickListener(this);
		findViewById(R.id.detail_header_refresh).setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// A missing or empty "url" extra falls back to the index tab address.
		if (StringUtils.isEmpty(url)) {
			url = UrlUtils.getIndexTab0();
		}
		urlinfo = UrlBuilder.getUrlInfo(url);
		String selfShareUrl = urlinfo.getQueryParameter("shareurl");
		// A value that is blank after trimming counts as absent, so the web view keeps its default
		// share URL.
		if (selfShareUrl != null && !"".equals(selfShareUrl.trim())) {
			webview.setSelfShareUrl(selfShareUrl);
		}
		webview.loadUrl(url);
		String title = intent.getStringExtra("title");
		header_text.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_header_back:
		case R.id.detail_header_logo:
			// Back and logo behave the same: a page with history only steps back and the activity
			// stays open.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				Intent intent = getIntent();
				boolean isUgcPageClick = intent.getBooleanExtra("isUgcPage",
						false);
				if (isUgcPageClick) {
					finish();
					System.exit(0);
				} else {
					int flag = intent.getFlags();
					// Compares the whole flags value, so this branch is taken only when
					// FLAG_ACTIVITY_NEW_TASK is the only flag set; in that case this activity is
					// not finished and Activity_TabPage is started in a new task.
					if (flag == Intent.FLAG_ACTIVITY_NEW_TASK) {
						Intent intent1 = new Intent(getApplicationContext(),
								Activity_TabPage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent1);
					} else {
						finish();
					}
				}
			}
			break;
		case R.id.detail_header_home:
			StatService.onEvent(this, "FullPage_home", "全屏页进入首页");
			Intent intent = new Intent(Activity_FullPage.this,
					Activity_TabPage.class);
			// CLEAR_TOP removes any activities above an existing Activity_TabPage in the task;
			// this page is then finished as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.detail_header_share:
			PopupShare shareMenu = new PopupShare(this, webview,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			shareMenu.show(v);
			break;

        case R.id.detail_header_refresh:
        	StatService.onEvent(this, "FullPage_refresh", "全屏页刷新");
			// Shows the refresh indicator first, because onRefresh is called directly here rather
			// than through a pull gesture.
			refreshWebView.setRefreshingInternal(true);
			onRefresh();
            break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		L.d("======Fullpage =====OnDestroy===>" + url);
		if (webview != null) {
			webview.setWebChromeClient(null);
			webview.setWebViewClient(null);
			webview.removeAllViews();
			webview.destroy();
		}
		// With webview null, the receiver's null check ignores any broadcast that arrives late.
		webview = null;
		refreshWebView = null;
		System.gc();
		StatService.onEventEnd(this, "FullPage_start", "全屏页开始时间");
		// Unregistering can throw, for example if the receiver is no longer registered; the
		// exception is only printed so the rest of the teardown is not affected.
		try {
            unregisterReceiver(weixinShareReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for back and menu, so those two keys count as handled.
		boolean flag = true;
		Intent intentFullPage = getIntent();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			L.d("LL", "" + intentFullPage.getBooleanExtra("isUgcPage", false));
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				boolean isUgcPageClick = intentFullPage.getBooleanExtra(
						"isUgcPage", false);
				if (isUgcPageClick) {
					finish();
					System.exit(0);
				} else {
					Intent intent = getIntent();
					int flag1 = intent.getFlags();
					if (flag1 == Intent.FLAG_ACTIVITY_NEW_TASK) {
						Intent intent1 = new Intent(getApplicationContext(),
								Activity_TabPage.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent1);
					} else {
						finish();
					}
				}
			}
			// Checked after the history step, so with no network the page closes even when it has
			// just gone back in its history.
			if (!isNetworkConnected()) {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			 Intent intent = new Intent(this, Activity_SettingsPage.class);
			 startActivity(intent);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void onUpdate(int type) {

	}

	@Override
	public void onRefresh() {
		// When the current page came from a file: URL, refresh steps back one page instead of
		// reloading it.
		if (webview.getOriginalUrl() != null
				&& webview.getOriginalUrl().startsWith("file:")) {
			webview.goBack();
		} else {
			webview.reload();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private BroadcastReceiver weixinShareReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // webview is null once onDestroy has run, so broadcasts are then ignored.
            if (webview != null) {
                String weixin_share_current_url = sp.getString(
                        "weixin_share_current_url", "");
                // For example, if page A was resumed after page B, the stored value is A's url, so
                // B's receiver returns here and only A calls its page script.
                if (weixin_share_current_url.equals(url) == false) {
                    return;
                }

                // The type defaults to "menu:share:timeline"; that type passes err_msg
                // 'share_timeline:ok' to the page's callbackFunc, and any other type passes
                // 'send_app_msg:ok'; the script calls it only if the page defines callbackFunc.
                String type = sp.getString(
                        "weixin_share_type", "menu:share:timeline");
                if ("menu:share:timeline".equals(type)) {
                    webview.loadUrl("javascript: if(callbackFunc!=undefined){var resp = {err_msg:'share_timeline:ok'}; callbackFunc(resp)}");
                } else {
                    webview.loadUrl("javascript: if(callbackFunc!=undefined){var resp = {err_msg:'send_app_msg:ok'}; callbackFunc(resp)}");
                }
            }
        }
    };
}
