/*
 * Base for screens. onCreate opens the private "config" preferences with one shared editor and
 * registers a receiver, and onDestroy unregisters it. The receiver calls reloadWebviewAfterLogin
 * when a WxgameReceiver.BROADCAST_ACTION broadcast carries BROADCAST_KEY equal to
 * KEY_WEIXIN_LOGINED. Subclasses override the empty onClick, reloadWebviewAfterLogin and
 * refreshBadgeInfo hooks and may set the protected webview.
 */
package com.meltelix.gamestore.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.calsania.vspace.receiver.WxgameReceiver;

import com.meltelix.gamestore.utils.MobileUtils;
import com.meltelix.gamestore.view.BaseWebView;

/**
 * 所有页面的基类：config配置、当前webview，登录广播到达时调用reloadWebviewAfterLogin
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;
	protected BaseWebView webview;

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing key reads as 0; any value other than KEY_WEIXIN_LOGINED is ignored.
			if (intent.getIntExtra(WxgameReceiver.BROADCAST_KEY, 0) == WxgameReceiver.KEY_WEIXIN_LOGINED) {
				reloadWebviewAfterLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		registerReceiver(loginReceiver, new IntentFilter(WxgameReceiver.BROADCAST_ACTION));
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate, so a subclass that skips super.onCreate
		// would make this call throw.
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	public AppInfoManager getAppManager() {
		return AppInfoManager.getInstance(this);
	}

	public boolean isNetworkConnected() {
		return MobileUtils.isNetworkConnected(this);
	}

	public String getUserToken() {
		// Returns an empty string when no token has been stored.
		return sp.getString("userToken", "");
	}

	@Override
	public void onClick(View v) {
	}

	/** 登录或注销后重新加载页面 */
	protected void reloadWebviewAfterLogin() {
	}

	/** 更新新消息数 */
	protected void refreshBadgeInfo(Integer badgeNumber) {
	}
}
