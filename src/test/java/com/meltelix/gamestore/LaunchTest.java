/*
 * Checks the startup path of the splash activity against the test server. The splash sends a
 * version request, stores the settings the answer carries in config, and then either moves on to
 * the tab page or shows an upgrade dialog. The tests cover an optional upgrade, a forced upgrade,
 * an installer already on disk, a broken answer and a start mode that jumps straight into a game.
 * The dialog appears only after the version request completes, so the tests reach it through
 * dialogAfterVersionCheck.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_Splash;
import com.meltelix.gamestore.activity.Activity_TabPage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	private Activity_Splash launch() {
		return Robolectric.buildActivity(Activity_Splash.class).setup().get();
	}

	/**
	 * Returns the newest dialog once it exists and is showing.
	 */
	private AlertDialog dialogAfterVersionCheck() throws InterruptedException {
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		return latestDialog();
	}

	@Test
	public void launchChecksVersionAndGoesToTabPage() throws Exception {
		server.setConfig(0, 1, "serverChannel");
		Activity_Splash splash = launch();
		Intent next = nextStarted(splash);
		assertEquals(Activity_TabPage.class.getName(), next.getComponent().getClassName());
		// The splash sends the app's own version code, 231, as the versionCode query parameter.
		assertEquals("231", server.last("/version").query.get("versionCode"));
		// The channel and address list from the answer are kept in config under serverChn and
		// addresses.
		assertEquals("serverChannel", config.getString("serverChn", null));
		assertEquals(server.addressesSetting(), config.getString("addresses", null));
	}

	@Test
	public void newerVersionAsksAndUpgradeNowDownloadsIt() throws Exception {
		server.setNewestVersion(300, "3.0.0", "0");
		Activity_Splash splash = launch();
		AlertDialog dialog = dialogAfterVersionCheck();
		assertEquals("立刻升级", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("下次再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Choosing upgrade records the download in config: isDown is set, an enqueue entry is
		// stored, and path ends in wxgame_300.apk, named from the announced code 300. The splash
		// still moves on to the tab page afterwards.
		assertEquals("isDown", config.getString("isDown", ""));
		assertTrue(config.contains("enqueue"));
		assertTrue(config.getString("path", "").endsWith("/wxgame/wxgame_300.apk"));
		assertEquals(Activity_TabPage.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void upgradeLaterGoesHomeAndForcedUpgradeExits() throws Exception {
		server.setNewestVersion(300, "3.0.0", "0");
		Activity_Splash splash = launch();
		click(dialogAfterVersionCheck(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Activity_TabPage.class.getName(), nextStarted(splash).getComponent().getClassName());

		// The third argument "1" makes the upgrade forced. The negative button then reads as exit
		// and finishes the splash instead of going on.
		server.setNewestVersion(301, "3.0.1", "1");
		Activity_Splash forced = launch();
		AlertDialog dialog = dialogAfterVersionCheck();
		assertEquals("退出应用", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(forced.isFinishing());
	}

	@Test
	public void downloadedNewVersionIsInstalledWithoutAsking() throws Exception {
		server.setNewestVersion(300, "3.0.0", "0");
		// The installer is placed where a download of version 300 is saved, so the splash installs
		// it without showing the dialog.
		File apk = new File(Environment.getExternalStorageDirectory() + "/wxgame", "wxgame_300.apk");
		apk.getParentFile().mkdirs();
		try (InputStream upgrade = getClass().getResourceAsStream("/upgrade.apk")) {
			Files.copy(upgrade, apk.toPath());
		}
		Activity_Splash splash = launch();
		assertEquals(Activity_TabPage.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The splash starts the tab page first and the ACTION_VIEW install intent second.
		Intent install = nextStarted(splash);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());

		// A file at that path that is not this app's installer at the announced version is not installed.
		Files.write(apk.toPath(), new byte[0]);
		launch();
		assertEquals("立刻升级", dialogAfterVersionCheck().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void emptyAnswerShowsServerError() throws Exception {
		server.setBroken(true);
		launch();
		// A broken server answer gives a dialog whose title is the server error text.
		assertEquals("服务器出错", shadowOf(dialogAfterVersionCheck()).getTitle().toString());
	}

	@Test
	public void startModeOpensTheGameStraightAway() throws Exception {
		// In start mode 1 the tab page is started with needJump, and it turns that into a game
		// start with the same url.
		server.setConfig(1, 1, null);
		Intent tab = nextStarted(launch());
		assertTrue(tab.getBooleanExtra("needJump", false));
		Activity_TabPage tabPage = Robolectric.buildActivity(Activity_TabPage.class, tab).setup().get();
		Intent game = nextStarted(tabPage);
		assertEquals(Activity_OuterGame.class.getName(), game.getComponent().getClassName());
		assertEquals(tab.getStringExtra("url"), game.getStringExtra("url"));
	}
}
