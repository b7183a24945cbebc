/*
 * Plays WeChat's answers to the app by building WXEntryActivity with the extras WXAPIFactory
 * names. A sign-in must send the code and state to /weixin/login and store the returned token as
 * login state. A refused sign-in must fail, a cancelled one must only close, and a share must
 * broadcast success.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import cn.calsania.vspace.receiver.WxgameReceiver;
import cn.calsania.vspace.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeixinTest extends AppTestBase {

	/** WeChat answering the app: command 1 is a sign-in, 2 a share. */
	private WXEntryActivity answer(int command, int errCode, String code) {
		Intent intent = new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_COMMAND, command)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode).putExtra(WXAPIFactory.EXTRA_CODE, code)
				.putExtra(WXAPIFactory.EXTRA_STATE, "st");
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	/**
	 * An empty Intent is returned when nothing has been broadcast, so a missing broadcast fails
	 * the assertion instead of throwing.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.isEmpty() ? new Intent() : sent.get(sent.size() - 1);
	}

	@Test
	public void signInKeepsTheTokenAndCookieAndTellsThePages() throws Exception {
		WXEntryActivity entry = answer(1, 0, "wxcode");
		waitFor(entry::isFinishing);
		assertEquals("微信登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("wxcode", server.last("/weixin/login").form.get("code"));
		assertEquals("st", server.last("/weixin/login").form.get("state"));
		// The login request carries the code, the state "st" and the device cookie.
		assertTrue(server.last("/weixin/login").cookie.contains("tw_device_cookie_key="));
		String token = config.getString("userToken", "");
		assertTrue(token.startsWith("token-"));
		// The token is stored and also kept as the wy_user cookie, both in config and in the web
		// view cookie store for the server's domain.
		assertEquals("wy_user=" + token, config.getString("cookie", ""));
		assertTrue(CookieManager.getInstance().getCookie(server.domain()).contains("wy_user=" + token));
		assertEquals(WxgameReceiver.KEY_WEIXIN_LOGINED, lastBroadcast().getIntExtra(WxgameReceiver.BROADCAST_KEY, 0));
	}

	@Test
	public void refusedLoginFailsAndCancelJustCloses() throws Exception {
		WXEntryActivity refused = answer(1, 0, "");
		waitFor(refused::isFinishing);
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());

		// An errCode of -2 finishes the entry at once and adds no request: the server has seen
		// only one request in this test.
		WXEntryActivity cancelled = answer(1, -2, "wxcode");
		assertTrue(cancelled.isFinishing());
		assertEquals(1, server.requests().size());
	}

	@Test
	public void sharedAnswerBroadcastsSuccess() {
		WXEntryActivity entry = answer(2, 0, null);
		assertTrue(entry.isFinishing());
		assertEquals("weixin.share.success", lastBroadcast().getAction());
	}
}
