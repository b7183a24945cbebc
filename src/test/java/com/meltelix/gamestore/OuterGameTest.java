/*
 * Exercises the game screen that wraps a web game. It loads the url extra, hides a mask once the
 * page is up, and shows a floating panel whose tap opens a popup menu. Menu items and broadcasts
 * talk to the page through javascript: URLs, so most checks read the web view's last loaded URL.
 * Results from QQ share and the file chooser go back in through onActivityResult, called by
 * reflection. Each test starts from a fresh activity built in openGame.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.PopupWindow;

import cn.calsania.vspace.R;
import cn.calsania.vspace.constants.ConstKey;

import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_SettingsPage;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.PullToRefreshWebView;
import com.meltelix.gamestore.view.window.PanelGameWindow;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class OuterGameTest extends AppTestBase {

	private static final String GAME = "http://g.example/play";
	private Activity_OuterGame game;
	private BaseWebView web;
	private ShadowWebView shadowWeb;

	@Before
	public void openGame() {
		game = Robolectric.buildActivity(Activity_OuterGame.class, new Intent(app, Activity_OuterGame.class).putExtra("url", GAME))
				.setup().get();
		web = ((PullToRefreshWebView) game.findViewById(R.id.pullToRefreshWebView)).getRefreshableView();
		shadowWeb = shadowOf(web);
	}

	/**
	 * Sends one synthetic touch at the given point. The event is recycled after dispatch because
	 * obtain takes it from a shared pool.
	 */
	private void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Opens the panel menu first, then looks for the item in the newest popup.
	 */
	private View panelItem(int id) {
		tapPanel();
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private void tapPanel() {
		View panel = game.findViewById(R.id.panel_folat_window);
		// A shift of 5 by 7 pixels between down and up still counts as a tap, unlike the 40 pixel
		// drag in the first test.
		touch(panel, MotionEvent.ACTION_DOWN, 100, 200);
		touch(panel, MotionEvent.ACTION_UP, 105, 207);
	}

	/**
	 * onActivityResult is protected, so it is reached by reflection with the three typed
	 * arguments.
	 */
	private void onActivityResult(int request, int result, Intent data) {
		ReflectionHelpers.callInstanceMethod(game, "onActivityResult", ClassParameter.from(int.class, request),
				ClassParameter.from(int.class, result), ClassParameter.from(Intent.class, data));
	}

	@Test
	public void gameLoadsHidesItsMaskAndTheFloatPanelOpensOnATap() throws Exception {
		assertEquals(GAME, shadowWeb.getLastLoadedUrl());
		assertEquals(View.VISIBLE, game.findViewById(R.id.panel_folat_window).getVisibility());
		waitFor(() -> game.findViewById(R.id.gameMaskView).getVisibility() == View.INVISIBLE);

		View panel = game.findViewById(R.id.panel_folat_window);
		// Down, a 40 pixel move to the right, then up drags the panel, so no popup opens.
		touch(panel, MotionEvent.ACTION_DOWN, 100, 200);
		touch(panel, MotionEvent.ACTION_MOVE, 140, 200);
		touch(panel, MotionEvent.ACTION_UP, 140, 200);
		assertNull(shadowOf(app).getLatestPopupWindow());
		tapPanel();
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window instanceof PanelGameWindow && window.isShowing());

		window.getContentView().findViewById(R.id.game_share_timeline_container).performClick();
		// Timeline share fires the weixin bridge event in the page. The later success broadcast is
		// passed to the page as clientSuccessInfo('shareTimeline').
		assertEquals("javascript:WeixinJSBridge.fire('menu:share:timeline');", shadowWeb.getLastLoadedUrl());
		app.sendBroadcast(new Intent("weixin.share.success"));
		waitFor(() -> shadowWeb.getLastLoadedUrl().contains("clientSuccessInfo('shareTimeline')"));

		panelItem(R.id.gameRefreshContainer).performClick();
		// Refresh loads GAME again, replacing the JavaScript URL loaded last.
		assertEquals(GAME, shadowWeb.getLastLoadedUrl());
		panelItem(R.id.gameQuitContainer).performClick();
		// Quit only asks for confirmation. The positive button then finishes the activity.
		assertEquals("确定要离开游戏吗？", shadowOf(latestDialog()).getMessage().toString());
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void qqShareGoesThroughQqAndTellsThePage() throws Exception {
		panelItem(R.id.game_share_qq_container).performClick();
		ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
		// QQ share is started for a result with ACTION_SHARE_TO_QQ and the game url as targetUrl.
		// Sending RESULT_OK back for its request code makes the page get
		// clientSuccessInfo('shareqq').
		assertEquals(Tencent.ACTION_SHARE_TO_QQ, share.intent.getAction());
		assertEquals(GAME, share.intent.getStringExtra("targetUrl"));
		onActivityResult(share.requestCode, Activity.RESULT_OK, new Intent());
		waitFor(() -> shadowWeb.getLastLoadedUrl().contains("clientSuccessInfo('shareqq')"));

		// The share broadcast opens a share popup whose QZone item starts a QZone share.
		app.sendBroadcast(new Intent(ConstKey.GAME_PANEL_ASSISTANT_ACTION_SHARE));
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shareToQQZone).performClick();
		waitFor(() -> {
			// The intent is peeked, not taken, so the condition can be checked again without using
			// it up.
			Intent next = shadowOf(game).peekNextStartedActivity();
			return next != null && Tencent.ACTION_SHARE_TO_QZONE.equals(next.getAction());
		});
	}

	@Test
	public void shortcutPayPanelDisplayAndKeys() throws Exception {
		// Add icon ends in a launcher INSTALL_SHORTCUT broadcast whose intent carries sdk_jumpJson
		// holding the game url.
		panelItem(R.id.gameAddIcon).performClick();
		waitFor(() -> {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			return !sent.isEmpty() && "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.get(sent.size() - 1).getAction());
		});
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertTrue(((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("sdk_jumpJson").contains(GAME));

		app.sendBroadcast(new Intent("weixin.pay.info").putExtra("paySuccess", true));
		// A weixin pay broadcast reaches the page as clientPayInfo(true).
		waitFor(() -> shadowWeb.getLastLoadedUrl().contains("clientPayInfo(true)"));
		app.sendBroadcast(new Intent(ConstKey.ANDROID_NATIVE_PANEL_ASSISTANT_DISPLAY).putExtra(ConstKey.ANDROID_NATIVE_PANEL_ASSISTANT_DISPLAY, false));
		// A display broadcast with false in its extra hides the panel with GONE.
		waitFor(() -> game.findViewById(R.id.panel_folat_window).getVisibility() == View.GONE);

		// Menu opens the settings page. Back only shows the leave dialog, so the game keeps
		// running.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(Activity_SettingsPage.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要离开游戏吗？", shadowOf(latestDialog()).getMessage().toString());
		assertTrue(!game.isFinishing());
	}

	@Test
	public void addIconIsHiddenWhenTheServerSaysSo() {
		// An addShortcut value of 0 in config leaves the item INVISIBLE, so it keeps its space in
		// the menu.
		config.edit().putInt("addShortcut", 0).commit();
		assertEquals(View.INVISIBLE, panelItem(R.id.gameAddIcon).getVisibility());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void fileChooserGetsThePickedImageOrNull() {
		// The slot starts as Uri.EMPTY, so a later null shows the callback really ran with null.
		Uri[] received = new Uri[] { Uri.EMPTY };
		ValueCallback<Uri> callback = value -> received[0] = value;
		WebChromeClient chrome = shadowWeb.getWebChromeClient();
		// The three-argument openFileChooser is called by reflection. It must start a chooser for
		// a result with WEBVIEW_FILEUPLOAD_RESULT_CODE.
		ReflectionHelpers.callInstanceMethod(chrome, "openFileChooser", ClassParameter.from(ValueCallback.class, callback),
				ClassParameter.from(String.class, "image/*"), ClassParameter.from(String.class, ""));
		ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Activity_OuterGame.WEBVIEW_FILEUPLOAD_RESULT_CODE, chooser.requestCode);
		onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Uri.parse("content://media/1"), received[0]);

		ReflectionHelpers.callInstanceMethod(chrome, "openFileChooser", ClassParameter.from(ValueCallback.class, callback),
				ClassParameter.from(String.class, "image/*"), ClassParameter.from(String.class, ""));
		// A cancel with null data still calls the callback, passing null.
		onActivityResult(Activity_OuterGame.WEBVIEW_FILEUPLOAD_RESULT_CODE, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}
}
