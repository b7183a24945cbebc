/*
 * Drives the tab activity and its Fragment_TabPage_Regular tabs by checking the url each tab's web
 * view last loaded. Tab 1 loads at start and the others on first selection. A reselected tab
 * reloads only when its refresh time in config is old. The login and cache-clearing broadcasts and
 * pulling down the web view are checked the same way. Each test builds a fresh activity with open
 * before calling tab or web.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.calsania.vspace.R;
import cn.calsania.vspace.fragment.Fragment_TabPage_Regular;
import cn.calsania.vspace.receiver.WxgameReceiver;

import com.meltelix.gamestore.activity.Activity_SettingsPage;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.utils.BadgeUtil;
import com.meltelix.gamestore.view.BadgeView;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class TabPageTest extends AppTestBase {

	private Activity_TabPage tabPage;

	/**
	 * Tab fragments are looked up by the id of the container they sit in.
	 */
	private Fragment_TabPage_Regular tab(int id) {
		return (Fragment_TabPage_Regular) tabPage.getSupportFragmentManager().findFragmentById(id);
	}

	private ShadowWebView web(int id) {
		return shadowOf(tab(id).webview);
	}

	private void open() {
		tabPage = Robolectric.buildActivity(Activity_TabPage.class).setup().get();
	}

	@Test
	public void tabsLoadTheirPagesAndSwitch() throws Exception {
		// A badge number of 120 shows as "99+" in the footer.
		BadgeUtil.setBadgeNumber(app, 120);
		open();
		assertEquals("http://wx.gamestore.example/game/h5/index.htm", web(R.id.tab1_fragment).getLastLoadedUrl());
		// Tab 4 has loaded nothing until its footer button is clicked.
		assertEquals(null, web(R.id.tab4_fragment).getLastLoadedUrl());
		assertEquals("99+", find(tabPage.findViewById(R.id.tab_footer), BadgeView.class).getText().toString());

		tabPage.findViewById(R.id.tab_footer_btn3).performClick();
		assertEquals("http://wx.gamestore.example/game/h5/user.htm", web(R.id.tab4_fragment).getLastLoadedUrl());
		// Tab 1 is hidden only after a wait, while tab 4 is already shown when checked.
		waitFor(() -> tab(R.id.tab1_fragment).isHidden());
		assertFalse(tab(R.id.tab4_fragment).isHidden());

		// a tab loaded less than 15 minutes ago is only shown again
		tab(R.id.tab1_fragment).webview.loadUrl("about:blank");
		tabPage.findViewById(R.id.tab_footer_btn0).performClick();
		assertEquals("about:blank", web(R.id.tab1_fragment).getLastLoadedUrl());
		// The refresh time is kept per tab in config, here under tabpage_last_refresh_tab0.
		// Setting it to 0 makes it old, so the next click reloads index.htm.
		config.edit().putLong("tabpage_last_refresh_tab0", 0).commit();
		tabPage.findViewById(R.id.tab_footer_btn0).performClick();
		assertEquals("http://wx.gamestore.example/game/h5/index.htm", web(R.id.tab1_fragment).getLastLoadedUrl());
	}

	@Test
	public void pullingDownReloadsAndClosesTheIndicator() throws Exception {
		open();
		BaseWebView web = tab(R.id.tab1_fragment).webview;
		PullToRefreshWebView pull = (PullToRefreshWebView) web.getParent();
		web.loadUrl("about:blank");
		// A pull of 20 keeps the page. A pull of 600 reloads it and shows "正在刷新…", which changes
		// back to "下拉刷新" after a wait.
		pullDown(pull, 20);
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		pullDown(pull, 600);
		assertEquals("http://wx.gamestore.example/game/h5/index.htm", shadowOf(web).getLastLoadedUrl());
		TextView header = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		assertEquals("正在刷新…", header.getText().toString());
		waitFor(() -> "下拉刷新".equals(header.getText().toString()));
	}

	@Test
	public void loginReloadsAndCleanCacheClears() throws Exception {
		open();
		tab(R.id.tab1_fragment).webview.loadUrl("about:blank");
		// A login broadcast reloads tab 1 and stores a nonzero refresh time for it.
		app.sendBroadcast(new Intent(WxgameReceiver.BROADCAST_ACTION).putExtra(WxgameReceiver.BROADCAST_KEY,
				WxgameReceiver.KEY_WEIXIN_LOGINED));
		waitFor(() -> !"about:blank".equals(web(R.id.tab1_fragment).getLastLoadedUrl()));
		assertNotEquals(0, config.getLong("tabpage_last_refresh_tab0", 0));

		app.sendBroadcast(new Intent("wx1758.cleancache"));
		waitFor(() -> web(R.id.tab1_fragment).wasClearCacheCalled());
	}

	@Test
	public void settingsMenuAndBack() throws Exception {
		open();
		tabPage.findViewById(R.id.tab_header_setting).performClick();
		assertEquals(Activity_SettingsPage.class.getName(), shadowOf(tabPage).getNextStartedActivity().getComponent().getClassName());
		// The menu key opens settings too. A first back press only shows the "再按一次退出程序" toast and
		// leaves the activity running.
		tabPage.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(Activity_SettingsPage.class.getName(), shadowOf(tabPage).getNextStartedActivity().getComponent().getClassName());
		tabPage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tabPage.isFinishing());
	}
}
