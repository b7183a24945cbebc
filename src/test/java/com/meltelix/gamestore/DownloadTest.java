/*
 * Drives the game download flow through Activity_DetailPage, Activity_DownLoadPage and
 * AppInfoManager, using files served by the StoreServer plus one slow local HttpServer. Tests read
 * the app's download.db directly on their own read-only connection to see the state the app saved.
 * They poll with waitFor because the app writes from background threads. Rows are also seeded
 * through DBHelperUtil before a page opens, so the download center lists them. The final test
 * covers the refusals AppInfoManager.downloadApp gives for space, network and duplicates.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.calsania.vspace.R;
import cn.calsania.vspace.bean.AppInfo;

import com.meltelix.gamestore.activity.Activity_DetailPage;
import com.meltelix.gamestore.activity.Activity_DownLoadPage;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.db.DBHelperUtil;
import com.meltelix.gamestore.view.TextProgressBar;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

	private String apkUrl;
	private String iconUrl;

	@Before
	public void serveGame() throws Exception {
		// The test apk comes from the test resources and the icon from the app's own drawable,
		// both served by the StoreServer under the URLs putFile returns.
		try (InputStream apk = getClass().getResourceAsStream("/game.apk")) {
			apkUrl = server.putFile("game.apk", apk.readAllBytes());
		}
		iconUrl = server.putFile("icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/appicon.png")));
	}

	/**
	 * Detail-page JSON for one game named G with size 1.5; the 9 at the end of appUrl is the id
	 * the download report is expected to carry.
	 */
	private String info(String apk) {
		return "{\"appInfo\":[{\"appName\":\"G\",\"appSize\":\"1.5\",\"appApkUrl\":\"" + apk
				+ "\",\"appUrl\":\"http://a.example/app/9\",\"appIconUrl\":\"" + iconUrl + "\"}]}";
	}

	private Activity_DetailPage detail(String apk) {
		Intent intent = new Intent(app, Activity_DetailPage.class).putExtra("info", info(apk))
				.putExtra("url", server.address() + "/detail.html");
		return Robolectric.buildActivity(Activity_DetailPage.class, intent).setup().get();
	}

	@Test
	public void downloadInstallOpenAndUninstallAGame() throws Exception {
		Activity_DetailPage page = detail(apkUrl);
		Button footer = (Button) page.findViewById(R.id.detail_footer_btn_info);
		// The footer reads "Download 1.5MB", built from appSize.
		assertEquals("下载1.5MB", footer.getText().toString());
		footer.performClick();
		AppInfoManager manager = page.getAppManager();
		waitFor(() -> manager.getList(AppInfoManager.TYPE_COMPLETED).size() == 1);
		AppInfo game = manager.getList(AppInfoManager.TYPE_COMPLETED).get(0);
		// The package name comes from the downloaded apk itself, not from the detail JSON, which
		// has none.
		assertEquals("com.example.game", game.package_name);
		// started last first: the install intent, then the download center
		Intent install = nextStarted(page);
		assertEquals(Activity_DownLoadPage.class.getName(), nextStarted(page).getComponent().getClassName());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new java.io.File(game.path).getPath(), install.getData().getPath());
		// The footer turns to "Install G" once the download is done.
		waitFor(() -> "安装G".equals(footer.getText().toString()));
		waitFor(() -> server.last("/game/down") != null);
		assertEquals("9", server.last("/game/down").query.get("id"));

		// The database write happens off the main thread, so the saved state is polled until it
		// reads completed.
		waitFor(() -> savedState("G") == AppInfoManager.TYPE_COMPLETED);

		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
		// The package-added broadcast moves the footer to "Open G".
		waitFor(() -> "打开G".equals(footer.getText().toString()));
		// Robolectric's package manager has no launcher activity for the game.
		footer.performClick();
		// "Game uninstalled" is the toast shown when no launch intent is found.
		assertEquals("游戏已卸载", ShadowToast.getTextOfLatestToast());
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
		// The removal broadcast drops the game from the completed list.
		waitFor(() -> manager.getList(AppInfoManager.TYPE_COMPLETED).isEmpty());
	}

	@Test
	public void footerShowsProgressWhileBytesArrive() throws Exception {
		// 400 KB over a slow link: 8 KB every 40 ms, from an id-like address with no suffix
		AtomicBoolean allSent = new AtomicBoolean();
		// Port 0 picks a free port; the declared length of 50 × 8192 = 409,600 bytes arrives over
		// roughly two seconds, at 40 ms per chunk.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/slow", exchange -> {
			exchange.sendResponseHeaders(200, 50 * 8192);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 50; i++) {
					out.write(new byte[8192]);
					out.flush();
					Thread.sleep(40);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			allSent.set(true);
		});
		slow.start();
		try {
			iconUrl = server.address() + "/files/missing.png";
			Activity_DetailPage page = detail("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow");
			page.findViewById(R.id.detail_footer_btn_info).performClick();
			TextProgressBar progress = (TextProgressBar) page.findViewById(R.id.detail_footer_progess);
			waitFor(() -> progress.getProgress() > 0);
			// Progress above zero while the server is still sending shows that the bar moves
			// during the download, not only at its end.
			assertFalse(allSent.get());
			// Without its icon the download is still kept.
			waitFor(() -> savedState("G") == AppInfoManager.TYPE_CONDUCTED);
			// Waiting for the last byte lets the handler finish before the server is stopped.
			waitFor(allSent::get);
		} finally {
			slow.stop(0);
		}
	}

	/** The state that the app's SQLite table keeps for a game, read on a connection of our own. */
	private int savedState(String name) {
		return saved("select state from download where name=?", name);
	}

	/** A number read from the app's SQLite table on a connection of our own, or -1 while it is busy or missing. */
	private int saved(String sql, String... args) {
		// A second, read-only connection leaves the app's own connection alone; a locked or
		// missing database throws and reads as -1, so waitFor keeps polling.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("download.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} catch (RuntimeException busy) {
			return -1;
		}
	}

	/**
	 * Builds an AppInfo row whose url and appurl are derived from the name and id, with the given
	 * state.
	 */
	private AppInfo row(long id, String name, int state) {
		AppInfo info = new AppInfo();
		info.id = id;
		info.name = name;
		info.url = "http://a.example/" + name + ".apk";
		info.size = "2";
		info.appurl = "http://a.example/app/" + id;
		info.state = state;
		return info;
	}

	@Test
	public void downloadCenterRowsPauseContinueDeleteAndClear() throws Exception {
		DBHelperUtil db = new DBHelperUtil(app);
		db.save(row(501, "running", AppInfoManager.TYPE_CONDUCTED));
		db.save(row(502, "done", AppInfoManager.TYPE_COMPLETED));
		Activity_DownLoadPage page = Robolectric.buildActivity(Activity_DownLoadPage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.download_list);
		ListAdapter adapter = list.getAdapter();
		// Four adapter rows: a section header and one game for downloading, then the same for
		// completed; the headers are not enabled.
		assertEquals(4, adapter.getCount());
		assertEquals("下载中", ((TextView) adapter.getView(0, null, list).findViewById(R.id.downloadSectionTitle)).getText().toString());
		assertTrue(!adapter.isEnabled(0) && adapter.isEnabled(1));

		View running = adapter.getView(1, null, list);
		assertEquals("running", ((TextView) running.findViewById(R.id.download_list_child_conducted_appname)).getText().toString());
		running.findViewById(R.id.download_list_child_conducted_pause).performClick();
		TextView state = (TextView) running.findViewById(R.id.download_list_child_conducted_state);
		// Pause shows "Paused" and continue shows "Downloading..." on the same row view.
		assertEquals("已暂停", state.getText().toString());
		running.findViewById(R.id.download_list_child_conducted_continue).performClick();
		assertEquals("下载中...", state.getText().toString());

		View done = adapter.getView(3, null, list);
		assertEquals(View.VISIBLE, done.findViewById(R.id.download_list_child_completed_install).getVisibility());

		// Clicking a row opens a popup whose delete button removes the game from the manager's
		// list.
		running.performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.delItemBtn).performClick();
		assertTrue(page.getAppManager().getList(AppInfoManager.TYPE_CONDUCTED).isEmpty());

		// Two rows from the end is the completed section's header, above its single game.
		View header = adapter.getView(adapter.getCount() - 2, null, list);
		TextView clear = (TextView) header.findViewById(R.id.clearHistory);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		// Clearing asks first; only the positive button empties the completed list, after which
		// the empty-state view shows.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.getAppManager().getList(AppInfoManager.TYPE_COMPLETED).isEmpty());
		waitFor(() -> page.findViewById(R.id.download_nothing).getVisibility() == View.VISIBLE);
	}

	@Test
	public void clearingManyCompletedGamesAtOnceDeletesEveryRow() throws Exception {
		DBHelperUtil db = new DBHelperUtil(app);
		for (int i = 0; i < 40; i++) {
			db.save(row(600 + i, "done" + i, AppInfoManager.TYPE_COMPLETED));
		}
		AppInfoManager manager = AppInfoManager.getInstance(app);
		assertEquals(40, manager.getList(AppInfoManager.TYPE_COMPLETED).size());
		// 清空's 是 in the download center: one deleting thread per game, all on the app's one DBHelperUtil
		manager.clearCompletedApp();
		// count(*) must reach 0, so every one of the 40 rows is deleted, not just some of them.
		waitFor(() -> saved("select count(*) from download") == 0);
	}

	@Test
	public void refusedDownloadsSayWhy() throws Exception {
		Activity_DetailPage page = detail(apkUrl);
		AppInfoManager manager = page.getAppManager();
		AppInfo big = row(0, "big", -1);
		// 2^40 bytes is more than the free space registered in AppTestBase, so the download is
		// refused with "Not enough space left, please clear some space and try again".
		big.app_size = 1L << 40;
		manager.downloadApp(big, page);
		assertEquals("剩余空间不足，请及时清理内存空间再试", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives "No network connection".
		shadowOf(cm).setActiveNetworkInfo(null);
		manager.downloadApp(row(0, "offline", -1), page);
		assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// On a mobile network with allowMobile off, downloadApp asks first; "Confirm download"
		// starts it and lists the game as downloading.
		config.edit().putBoolean("allowMobile", false).commit();
		manager.downloadApp(row(0, "mobile", -1), page);
		AlertDialog ask = latestDialog();
		assertNotNull(ask);
		assertEquals("确定下载", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("mobile", manager.getList(AppInfoManager.TYPE_CONDUCTED).get(0).name);

		// Asking again for a game already listed gives "You have already downloaded this game".
		manager.downloadApp(row(0, "mobile", -1), page);
		assertEquals("这个游戏你已经下载了", ShadowToast.getTextOfLatestToast());
	}
}
