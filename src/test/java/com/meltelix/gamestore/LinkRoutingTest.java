/*
 * Checks how the web client of the full-page activity routes links. Each URL goes to
 * shouldOverrideUrlLoading as if the page had navigated, and the return value tells whether the
 * client took the link. Taken links start the screen named by the tp query parameter, or a screen
 * chosen by host or scheme. The forwarded url drops the routing parameters and gains chn and v.
 * The silent route also downloads an app, calls back into the page's JavaScript and opens the
 * download center.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.activity.Activity_Callback;
import com.meltelix.gamestore.activity.Activity_DetailPage;
import com.meltelix.gamestore.activity.Activity_DownLoadPage;
import com.meltelix.gamestore.activity.Activity_FullPage;
import com.meltelix.gamestore.activity.Activity_OutSide;
import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.PullToRefreshWebView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LinkRoutingTest extends AppTestBase {

	private Activity_FullPage page;
	private BaseWebView web;

	@Before
	public void openPage() {
		page = Robolectric.buildActivity(Activity_FullPage.class).setup().get();
		// The web view that carries the client sits inside the pull-to-refresh wrapper.
		web = ((PullToRefreshWebView) page.findViewById(R.id.pullToRefreshWebView)).getRefreshableView();
	}

	/** The browser asking the page's client whether it handles the link. */
	private boolean click(String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/**
	 * Takes the next started intent off Robolectric's queue, so each check sees only the latest
	 * link's result.
	 */
	private Intent started() {
		return shadowOf(page).getNextStartedActivity();
	}

	private static Uri uri(Intent intent) {
		return Uri.parse(intent.getStringExtra("url"));
	}

	@Test
	public void linksOpenTheScreenTheirTpNames() {
		// The URL-encoded JSON in dl becomes the detail page's info extra. Both dl and tp are
		// removed from the forwarded url, and chn=official and v=2.3.1 are added.
		assertTrue(click("http://a.example/g?tp=func&dl=%7B%22appInfo%22%3A%5B%5D%7D"));
		Intent detail = started();
		assertEquals(Activity_DetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("{\"appInfo\":[]}", detail.getStringExtra("info"));
		assertNull(uri(detail).getQueryParameter("tp"));
		assertNull(uri(detail).getQueryParameter("dl"));
		assertEquals("official", uri(detail).getQueryParameter("chn"));
		assertEquals("2.3.1", uri(detail).getQueryParameter("v"));

		// A tp=func link without dl opens a full page instead of the detail page.
		assertTrue(click("http://a.example/f?tp=func"));
		assertEquals(Activity_FullPage.class.getName(), started().getComponent().getClassName());

		assertTrue(click("http://a.example/m?tp=main&nav=daren"));
		Intent tab = started();
		assertEquals(Activity_TabPage.class.getName(), tab.getComponent().getClassName());
		// nav=daren becomes tab index 1.
		assertEquals(1, tab.getIntExtra("index", 0));

		assertTrue(click("http://a.example/f?tp=full&title=T"));
		Intent full = started();
		assertEquals("T", full.getStringExtra("title"));
		// The title moves out of the query and into the title extra.
		assertNull(uri(full).getQueryParameter("title"));

		assertTrue(click("http://a.example/o?tp=outer"));
		assertEquals(Activity_OutSide.class.getName(), started().getComponent().getClassName());
		// A weixin article link opens the outside page even without tp.
		assertTrue(click("https://mp.weixin.qq.com/s?id=1"));
		assertEquals(Activity_OutSide.class.getName(), started().getComponent().getClassName());

		assertTrue(click("http://a.example/g?tp=fs&deskIcon=1"));
		Intent game = started();
		assertEquals(Activity_OuterGame.class.getName(), game.getComponent().getClassName());
		// deskIcon is passed on as the string "1".
		assertEquals("1", game.getStringExtra("deskIcon"));

		assertTrue(click("http://a.example/c?tp=callback&callback=done&state=s1"));
		// The callback page is started for a result with request code 2, carrying callback and
		// state as extras.
		ShadowActivity.IntentForResult callback = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Activity_Callback.class.getName(), callback.intent.getComponent().getClassName());
		assertEquals(2, callback.requestCode);
		assertEquals("done", callback.intent.getStringExtra("callback"));
		assertEquals("s1", callback.intent.getStringExtra("state"));
	}

	@Test
	public void otherLinksStayInThePage() {
		web.setOpenInSelf(true);
		assertFalse(click("https://mp.weixin.qq.com/s?id=1"));
		assertTrue(click("weixin://dl/chat"));
		assertEquals(Intent.ACTION_VIEW, started().getAction());

		// An Alipay pay link stays in the page, but a broadcast limited to this app's package
		// carries loadUrl. That URL has client and f removed and v=2.0 added.
		assertFalse(click("https://mclient.alipay.com/pay?client=1&f=x"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent load = broadcasts.get(broadcasts.size() - 1);
		assertEquals("hlmy.game.webview.load", load.getAction());
		assertEquals(app.getPackageName(), load.getPackage());
		Uri alipay = Uri.parse(load.getStringExtra("loadUrl"));
		assertNull(alipay.getQueryParameter("client"));
		assertNull(alipay.getQueryParameter("f"));
		assertEquals("2.0", alipay.getQueryParameter("v"));
	}

	@Test
	public void silentLinkDownloadsCallsBackAndOpensTheDownloadCenter() {
		String apk = server.putFile("silent.apk", new byte[] { 1, 2, 3 });
		// The dl JSON names one app whose download URL is the server's apk. The state holds an
		// apostrophe and a percent sign.
		String dl = Uri.encode("{\"appInfo\":[{\"appName\":\"S\",\"appApkUrl\":\"" + apk + "\",\"appSize\":\"1\",\"appUrl\":\"http://a.example/app/7\"}]}");
		assertTrue(click("http://a.example/s?tp=silent&callback=cb&state=" + Uri.encode("it's 100%") + "&dl=" + dl));
		assertEquals("javascript:cb(\"it's 100\\u0025\")", shadowOf(web).getLastLoadedUrl());
		assertEquals(Activity_DownLoadPage.class.getName(), started().getComponent().getClassName());
		// The download is queued as the first entry of list 0 in the page's app manager.
		assertEquals(apk, page.getAppManager().getList(0).get(0).url);
	}
}
