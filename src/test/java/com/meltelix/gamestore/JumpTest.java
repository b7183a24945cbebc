/*
 * Follows the launch routes that begin at the splash activity: a desktop shortcut made by
 * DeskIconUtils, and a jump JSON passed in the URL_JUMP extra. Each step builds an activity from
 * the intent the previous one started, taken with nextStarted, so the chain from splash to tab
 * page to target screen is checked one hop at a time. The tab page checks also cover its footer
 * radio buttons, the user tab's web view and a second intent delivered through onNewIntent.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import cn.calsania.vspace.R;
import cn.calsania.vspace.fragment.Fragment_TabPage_Regular;

import com.meltelix.gamestore.activity.Activity_DetailPage;
import com.meltelix.gamestore.activity.Activity_FullPage;
import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_Splash;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.utils.DeskIconUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class JumpTest extends AppTestBase {

	/**
	 * Starts the splash with json under URL_JUMP and returns the intent it launches next.
	 */
	private Intent jump(String json) throws InterruptedException {
		Intent intent = new Intent(app, Activity_Splash.class).putExtra(Activity_Splash.URL_JUMP, json);
		return nextStarted(Robolectric.buildActivity(Activity_Splash.class, intent).setup().get());
	}

	@Test
	public void shortcutWithoutIconOpensItsGame() throws Exception {
		// The icon URL names a file the server was never given, so the shortcut is built without
		// an image. Calling run() directly does the work on the test thread.
		new DeskIconUtils.DeskIconThread(app, server.address() + "/files/none.png", "沙城", "https://game.example/play", "fs").run();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The old shortcut is removed by the game's own name before it is made again.
		assertEquals("沙城", broadcasts.get(broadcasts.size() - 2).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The last broadcast carries the intent the launcher would fire. Feeding it back into the
		// splash replays a tap on the shortcut.
		Intent shortcut = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Intent tab = nextStarted(Robolectric.buildActivity(Activity_Splash.class, shortcut).setup().get());
		// With needJump set, the tab page goes straight on to start Activity_OuterGame with the
		// shortcut's url.
		assertTrue(tab.getBooleanExtra("needJump", false));
		Intent game = nextStarted(Robolectric.buildActivity(Activity_TabPage.class, tab).setup().get());
		assertEquals(Activity_OuterGame.class.getName(), game.getComponent().getClassName());
		assertEquals("https://game.example/play", game.getStringExtra("url"));
	}

	@Test
	public void jumpJsonOpensTheScreenItNames() throws Exception {
		Intent full = jump("{\"url\":\"http://a.example/p\",\"tp\":\"full\",\"title\":\"标题\"}");
		assertEquals(Activity_FullPage.class.getName(), full.getComponent().getClassName());
		assertEquals("标题", full.getStringExtra("title"));

		// The nested info object reaches the detail page as its JSON text, not as separate extras.
		Intent detail = jump("{\"url\":\"http://a.example/d\",\"tp\":\"detail\",\"info\":{\"appInfo\":[{\"appName\":\"g\"}]}}");
		assertEquals(Activity_DetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("{\"appInfo\":[{\"appName\":\"g\"}]}", detail.getStringExtra("info"));

		Intent tab = jump("{\"url\":\"http://a.example/t\",\"tp\":\"main\",\"index\":1}");
		assertEquals(Activity_TabPage.class.getName(), tab.getComponent().getClassName());
		assertEquals(1, tab.getIntExtra("index", 0));
		assertEquals("http://a.example/t", tab.getStringExtra("url"));
		ActivityController<Activity_TabPage> tabPage = Robolectric.buildActivity(Activity_TabPage.class, tab).setup();
		// Index 1 leaves footer button btn3 checked and loads the user page in tab4_fragment. A
		// later index of 0 checks btn0, so the index does not match button numbers one to one.
		assertTrue(((RadioButton) tabPage.get().findViewById(R.id.tab_footer_btn3)).isChecked());
		assertEquals("http://wx.gamestore.example/game/h5/user.htm", userTab(tabPage).getLastLoadedUrl());

		// a tp=main link tapped in a page above the running (singleTask) tab page reaches onNewIntent
		tabPage.newIntent(new Intent(app, Activity_TabPage.class).putExtra("index", 0));
		assertTrue(((RadioButton) tabPage.get().findViewById(R.id.tab_footer_btn0)).isChecked());
	}

	/**
	 * Returns the shadow of the web view held in the public webview field of the fragment at
	 * tab4_fragment.
	 */
	private static ShadowWebView userTab(ActivityController<Activity_TabPage> tabPage) {
		return shadowOf(((Fragment_TabPage_Regular) tabPage.get().getSupportFragmentManager().findFragmentById(R.id.tab4_fragment)).webview);
	}
}
