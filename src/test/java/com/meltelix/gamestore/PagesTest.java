/*
 * Covers three web-page activities: the full page, the outside page and the callback page. Each is
 * built from an intent with url and other extras. The checks go through the header buttons, the
 * shadow of the web view found inside the pull-to-refresh wrapper, share popups, and the result
 * set when the page finishes.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.activity.Activity_Callback;
import com.meltelix.gamestore.activity.Activity_FullPage;
import com.meltelix.gamestore.activity.Activity_OutSide;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PagesTest extends AppTestBase {

	/**
	 * Points intent at cls, then builds the activity and runs it through setup.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
	}

	private static BaseWebView web(Activity page) {
		return ((PullToRefreshWebView) page.findViewById(R.id.pullToRefreshWebView)).getRefreshableView();
	}

	@Test
	public void fullPageLoadsSharesAndNavigates() throws Exception {
		// The orientation parameter makes the page ask for landscape, and shareurl replaces the
		// page url as the QQ share target.
		String url = "http://a.example/p?orientation=landscape&shareurl=http://s.example/x";
		Activity_FullPage page = open(Activity_FullPage.class, new Intent().putExtra("url", url).putExtra("title", "T"));
		ShadowWebView web = shadowOf(web(page));
		assertEquals(url, web.getLastLoadedUrl());
		assertEquals("T", ((TextView) page.findViewById(R.id.detail_header_text)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		assertEquals("http://s.example/x", web(page).startShareToQQ(3).getTargetUrl());

		page.findViewById(R.id.detail_header_share).performClick();
		// The share header opens a popup whose friends item fires the appmessage bridge event. The
		// success broadcast is then answered in the page with send_app_msg:ok.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shareToFriendsContainer).performClick();
		assertEquals("javascript:WeixinJSBridge.fire('menu:share:appmessage');", web.getLastLoadedUrl());
		app.sendBroadcast(new Intent("weixin.share.success"));
		waitFor(() -> web.getLastLoadedUrl().contains("send_app_msg:ok"));

		page.findViewById(R.id.detail_header_refresh).performClick();
		// Refresh calls reload rather than loading the url again.
		assertEquals(1, web.getReloadInvocations());
		// Back steps back in history while the web view can, and finishes the page once it cannot.
		web.setCanGoBack(true);
		page.findViewById(R.id.detail_header_back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		page.findViewById(R.id.detail_header_back).performClick();
		assertTrue(page.isFinishing());

		// With no url extra the full page loads the store index. Its home button starts the tab
		// page.
		Activity_FullPage home = open(Activity_FullPage.class, new Intent());
		assertEquals("http://wx.gamestore.example/game/h5/index.htm", shadowOf(web(home)).getLastLoadedUrl());
		home.findViewById(R.id.detail_header_home).performClick();
		assertEquals(Activity_TabPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void outsidePageButtonsAndLoginResult() throws Exception {
		// The token stored here before the page opens is the one the login result passes to the
		// page.
		config.edit().putString("userToken", "tok").commit();
		Activity_OutSide page = open(Activity_OutSide.class, new Intent().putExtra("url", "http://o.example/"));
		ShadowWebView web = shadowOf(web(page));
		web.setCanGoBack(true);
		page.findViewById(R.id.outside_button_back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		page.findViewById(R.id.outside_button_refresh).performClick();
		assertEquals(1, web.getReloadInvocations());
		// A result for request 14 with RESULT_OK and null data makes the page call hasLogin with
		// the stored token.
		ReflectionHelpers.callInstanceMethod(page, "onActivityResult", ClassParameter.from(int.class, 14),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		assertEquals("javascript:hasLogin('tok')", web.getLastLoadedUrl());
		// Close sets RESULT_OK and finishes the page.
		page.findViewById(R.id.outside_header_button_close).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void callbackPageKeepsItsCallbackAndReturnsOk() {
		Activity_Callback page = open(Activity_Callback.class,
				new Intent().putExtra("url", "http://c.example/").putExtra("callback", "done").putExtra("state", "s"));
		// The callback and state extras are kept on the web view's mCallback and mState fields.
		assertEquals("done", web(page).mCallback);
		assertEquals("s", web(page).mState);
		page.findViewById(R.id.detail_header_refresh).performClick();
		assertEquals(1, shadowOf(web(page)).getReloadInvocations());
		// Back with no history finishes the callback page with RESULT_OK.
		page.findViewById(R.id.detail_header_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}
}
