/*
 * Opens Activity_SettingsPage with login and network settings preset in config and checks each
 * item through its views: the mobile-network switch, cache clearing, the about page, back, and
 * logout. Effects are read from config, the cookie store, toasts and the last broadcast the app
 * sent.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import cn.calsania.vspace.R;
import cn.calsania.vspace.receiver.WxgameReceiver;

import com.meltelix.gamestore.activity.Activity_About;
import com.meltelix.gamestore.activity.Activity_SettingsPage;
import com.meltelix.gamestore.view.SlideButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	private Activity_SettingsPage open() {
		return Robolectric.buildActivity(Activity_SettingsPage.class).setup().get();
	}

	/**
	 * Returns the last broadcast the app has sent, and throws if none has been sent.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void mobileSwitchAndCacheClearing() throws Exception {
		// With allowMobile false the switch starts off; one click turns it on and writes true back
		// to config.
		config.edit().putBoolean("allowMobile", false).commit();
		Activity_SettingsPage page = open();
		SlideButton wifi = (SlideButton) page.findViewById(R.id.settings_item_wifi);
		assertEquals(R.drawable.slidebutton_bg_off, shadowOf(wifi.getBackground()).getCreatedFromResId());
		wifi.performClick();
		assertEquals(R.drawable.slidebutton_bg_on, shadowOf(wifi.getBackground()).getCreatedFromResId());
		assertTrue(config.getBoolean("allowMobile", false));
		// Logout is hidden in this test, which stores no userToken.
		assertEquals(View.GONE, page.findViewById(R.id.settings_item_logout).getVisibility());

		page.findViewById(R.id.settings_item_cache).performClick();
		// Clearing runs only after the dialog's positive button. It broadcasts wx1758.cleancache,
		// which TabPageTest shows makes the tabs clear their web view cache.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("wx1758.cleancache", lastBroadcast().getAction());
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.settings_item_about).performClick();
		Intent about = shadowOf(page).getNextStartedActivity();
		Activity_About aboutPage = Robolectric.buildActivity(Activity_About.class, about).setup().get();
		assertEquals("当前版本V2.3.1", ((TextView) aboutPage.findViewById(R.id.about_version_tv)).getText().toString());
		aboutPage.findViewById(R.id.about_header_back).performClick();
		assertTrue(aboutPage.isFinishing());

		page.findViewById(R.id.setting_header_backbutton).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void logoutClearsTheLoginAndTellsThePages() {
		// Logout sets userToken and cookie to empty strings rather than removing them, and drops
		// the web view cookie. It also broadcasts KEY_WEIXIN_LOGINED, the same key a WeChat
		// sign-in sends, and finishes.
		config.edit().putString("userToken", "tok").putString("cookie", "wy_user=tok").commit();
		CookieManager.getInstance().setCookie("http://wx.vendor.example", "wy_user=tok");
		Activity_SettingsPage page = open();
		View logout = page.findViewById(R.id.settings_item_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertEquals("", config.getString("userToken", null));
		assertEquals("", config.getString("cookie", null));
		assertEquals(null, CookieManager.getInstance().getCookie("http://wx.vendor.example"));
		assertEquals(WxgameReceiver.KEY_WEIXIN_LOGINED, lastBroadcast().getIntExtra(WxgameReceiver.BROADCAST_KEY, 0));
		assertTrue(page.isFinishing());
	}
}
