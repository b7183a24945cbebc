/*
 * Calls ApiHelper's login, report, query and upload methods against the StoreServer from
 * AppTestBase, and checks both the returned strings and the requests the server recorded. The last
 * test drives UploadingAppMessage directly, then through app launches from Activity_Splash to
 * Activity_TabPage, counting uploads to /game/v1.0/apps. Each test starts from the fresh server
 * and address that AppTestBase's setup provides, so changing UrlUtils.currentServerAddress here
 * does not carry into the next test.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.calsania.vspace.bean.LoginResultWrapper;

import com.meltelix.gamestore.activity.Activity_Splash;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.api.ApiHelper;
import com.meltelix.gamestore.dl.UploadingAppMessage;
import com.meltelix.gamestore.server.StoreServer;
import com.meltelix.gamestore.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ApiTest extends AppTestBase {

	@Test
	public void loginsReturnTheTokenAndCookieOrNull() throws Exception {
		LoginResultWrapper qq = ApiHelper.postTencentAuthInfo(app, null, "{\"openid\":\"q1\"}");
		String token = qq.getLoginResult().getUserToken();
		// The login cookie is built from the returned user token, so it can be sent back as it is
		// on later calls.
		assertEquals("wy_user=" + token, qq.getCookie());
		LoginResultWrapper weibo = ApiHelper.postWeiboAuthInfo(app, "a=b", "u1", "at", 7200, "rt");
		// The numeric expiry reaches the server as a form string, and the cookie argument is sent
		// as the request cookie.
		assertEquals("7200", server.last("/weibo/login").form.get("expiresTime"));
		assertEquals("a=b", server.last("/weibo/login").cookie);
		assertTrue(weibo.getCookie().startsWith("wy_user=token-"));
		assertTrue(ApiHelper.postWeixinAuthInfo(app, null, "c", "s").getLoginResult().getUserToken().startsWith("token-"));
		assertEquals("YOUR_WY_OPEN_APP_ID", server.last("/weixin/login").form.get("wyOpenAppId"));
		// Auth info without an openid yields null rather than a wrapper.
		assertNull(ApiHelper.postTencentAuthInfo(app, null, "{}"));

		int before = server.requests().size();
		// An empty token returns an empty string without contacting the server, which the
		// unchanged request count proves.
		assertEquals("", ApiHelper.getUserProfile(app, null, ""));
		assertEquals(before, server.requests().size());
		assertEquals("user q1", new JSONObject(ApiHelper.getUserProfile(app, qq.getCookie(), token)).getString("nickname"));
		assertEquals(qq.getCookie(), server.last("/user/" + token).cookie);
	}

	@Test
	public void reportsAndQueriesReachTheServer() throws Exception {
		assertEquals(2, new JSONObject(ApiHelper.sendAppList(app, null, "[{},{}]")).getInt("count"));
		assertEquals("5", new JSONObject(ApiHelper.sendGameStart(app, null, "p", "5", "k", "t")).getString("appId"));
		assertEquals("k", server.last("/user/start").form.get("uniqueKey"));
		ApiHelper.sendGameExit(app, null, "p", "6", "k", "t");
		assertEquals("6", server.last("/user/stop").form.get("appId"));
		assertEquals(3, new JSONObject(ApiHelper.getTwGameInfo(app, null, "{\"n\":3}")).getJSONObject("request").getInt("n"));
		// Tags are set on the server per app id; the third query, for app 13, has none and must
		// give an empty array.
		server.setUgcTags(11, "评论", "战绩");
		server.setUgcTags(12, "攻略");
		JSONObject ugc11 = new JSONObject(ApiHelper.getUgcInfoByAppId(app, null, 11, 2));
		assertEquals(11, ugc11.getInt("appId"));
		assertEquals("战绩", ugc11.getJSONArray("ugcTags").getJSONObject(1).getString("name"));
		assertEquals("2", server.last("/ugcinfo").query.get("sceneType"));
		assertEquals("攻略", new JSONObject(ApiHelper.getUgcInfoByAppId(app, null, 12, 2)).getJSONArray("ugcTags").getJSONObject(0).getString("name"));
		assertEquals(0, new JSONObject(ApiHelper.getUgcInfoByAppId(app, null, 13, 2)).getJSONArray("ugcTags").length());
		assertEquals("新名字", new JSONObject(ApiHelper.updateNickname(app, null, "新名字")).getString("nickname"));
	}

	@Test
	public void multipartUploadsAndTheirErrorAnswer() throws Exception {
		String ugc = ApiHelper.ugcx("c=1", "{\"appId\":1}", "文字", "{\"typeId\":4}", new String[] { "a.png", "b.png" },
				new ArrayList<byte[]>(Arrays.asList(new byte[] { 1, 2 }, new byte[] { 3 })));
		assertEquals(2, new JSONObject(ugc).getInt("images"));
		StoreServer.Request post = server.last("/ugcx");
		// The multipart body uses a fixed boundary string, which the Content-Type header must
		// carry.
		assertTrue(post.contentType.endsWith("boundary=----------ThIs_Is_tHe_bouNdaRY_$"));
		assertEquals("文字", post.form.get("text"));
		assertEquals("b.png:1", post.form.get("b.png"));
		assertEquals("c=1", post.cookie);

		String avatar = ApiHelper.uploadAvatar(null, new byte[] { 1 }, new byte[] { 2, 3 });
		assertEquals(new JSONArray(Arrays.asList("thumbImg", "originImg")).toString(),
				new JSONObject(avatar).getJSONArray("parts").toString());

		// A path the server does not serve makes both uploads fail, and each reports that as an
		// empty string.
		UrlUtils.currentServerAddress = server.domain() + "/missing";
		assertEquals("", ApiHelper.ugcx(null, "{}", "t", "{}", null, null));
		assertEquals("", ApiHelper.uploadAvatar(null, new byte[] { 1 }, null));
	}

	@Test
	public void installedAppsAreSentOnceADay() throws Exception {
		UrlUtils.currentServerAddress = server.domain() + "/missing";
		new UploadingAppMessage(app).init();
		waitFor(() -> server.last("/missing/v1.0/apps") != null);
		// Gives the upload thread time to finish; lastTime staying 0 shows that a failed upload is
		// not recorded as sent.
		Thread.sleep(200);
		assertEquals(0, config.getLong("lastTime", 0));

		// a launch reaches the tab page after the version check, and the tab page starts the upload
		UrlUtils.currentServerAddress = UrlUtils.DEFAULT_SERVER_ADDRESS;
		// Two extra packages in Robolectric's package manager must appear in the uploaded list
		// next to the app's own package.
		for (String name : new String[] { "com.example.one", "com.example.two" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		launchToTabPage();
		waitFor(() -> config.getLong("lastTime", 0) > 0);
		JSONArray apps = new JSONArray(server.last("/game/v1.0/apps").text());
		Set<String> packages = new HashSet<>();
		for (int i = 0; i < apps.length(); i++) {
			packages.add(apps.getJSONObject(i).getString("packName"));
		}
		assertTrue(packages.containsAll(Arrays.asList("cn.calsania.vspace", "com.example.one", "com.example.two")));
		// A second launch must not upload again, since lastTime is now set.
		long sent = uploads();
		launchToTabPage();
		Thread.sleep(300);
		assertEquals(sent, uploads());
	}

	/**
	 * The number of app-list uploads the server has recorded so far.
	 */
	private long uploads() {
		return server.requests().stream().filter(r -> r.path.equals("/game/v1.0/apps")).count();
	}

	/**
	 * Follows the splash screen to whatever activity it starts, and builds the tab page from that
	 * intent.
	 */
	private void launchToTabPage() throws InterruptedException {
		Intent tab = nextStarted(Robolectric.buildActivity(Activity_Splash.class).setup().get());
		Robolectric.buildActivity(Activity_TabPage.class, tab).setup();
	}
}
