/*
 * Checks the app's push receiver by sending it the broadcasts that FrontiaPushMessageReceiver
 * turns into callbacks. A bind must store the user and channel ids in config as baiduPushInfo and
 * set the device tags. A notification click must start the activity named by the custom content's
 * tp. Each broadcast is followed by idling the main looper, so the receiver has run before
 * anything is checked.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.meltelix.gamestore.activity.Activity_DetailPage;
import com.meltelix.gamestore.activity.Activity_FullPage;
import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.utils.CookieUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PushTest extends AppTestBase {

	/**
	 * Broadcasts a notification click with the given title and custom content, then takes the next
	 * activity started from the application, so each call reads the page its own click opened.
	 */
	private Intent click(String title, String customContent) {
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, title)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bindKeepsThePushInfoAndTagsTheDevice() {
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_BIND).putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, "u1")
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, "c1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"baiduPushUserId\":\"u1\",\"baiduPushChannelId\":\"c1\"}", config.getString("baiduPushInfo", null));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent tags = sent.get(sent.size() - 1);
		assertEquals(FrontiaPushMessageReceiver.ACTION_SET_TAGS, tags.getAction());
		// The SET_TAGS broadcast that PushManager.setTags answers with lists the tags the app set:
		// "2.3.1", the version the about page shows, and "official".
		assertEquals(Arrays.asList("2.3.1", "official"), tags.getStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_SUCCESS_TAGS));

		CookieUtil.addPushInfoCookie(app);
		assertTrue(CookieManager.getInstance().getCookie(server.domain()).contains("tw_push_cookie_key="));
	}

	@Test
	public void notificationClickOpensThePageItNames() {
		Intent full = click("通知", "{\"url\":\"http://p.example/f\",\"tp\":\"full\"}");
		assertEquals(Activity_FullPage.class.getName(), full.getComponent().getClassName());
		assertEquals("通知", full.getStringExtra("title"));
		assertEquals("http://p.example/f", full.getStringExtra("url"));
		// A title inside the custom content replaces the notification's own title.
		assertEquals("自带", click("通知", "{\"url\":\"u\",\"tp\":\"full\",\"title\":\"自带\"}").getStringExtra("title"));

		Intent detail = click("t", "{\"url\":\"u\",\"tp\":\"detail\",\"info\":{\"appInfo\":[{\"appName\":\"g\"}]}}");
		assertEquals(Activity_DetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("{\"appInfo\":[{\"appName\":\"g\"}]}", detail.getStringExtra("info"));

		assertEquals(Activity_OuterGame.class.getName(), click("t", "{\"url\":\"u\",\"tp\":\"fs\"}").getComponent().getClassName());
		Intent tab = click("t", "{\"url\":\"u\",\"tp\":\"main\",\"index\":1}");
		assertEquals(Activity_TabPage.class.getName(), tab.getComponent().getClassName());
		assertEquals(1, tab.getIntExtra("index", 0));
		// Without tp, and with empty custom content, the tab page opens; the url is passed on only
		// when there is one.
		Intent noTp = click("t", "{\"url\":\"u\",\"index\":1}");
		assertEquals(Activity_TabPage.class.getName(), noTp.getComponent().getClassName());
		assertEquals("u", noTp.getStringExtra("url"));

		Intent plain = click("t", "");
		assertEquals(Activity_TabPage.class.getName(), plain.getComponent().getClassName());
		assertEquals(null, plain.getStringExtra("url"));
	}
}
