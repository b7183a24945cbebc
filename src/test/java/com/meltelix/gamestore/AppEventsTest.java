/*
 * Sends system download broadcasts to the app and checks which activity its receivers start, using
 * the "enqueue", "path" and "isDown" values in the config preferences.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.meltelix.gamestore.activity.Activity_DownLoadPage;

import org.junit.Test;

public class AppEventsTest extends AppTestBase {

	private Intent broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper runs the receivers before the started activity is read; null
		// means none was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void ownUpgradeDownloadIsInstalledAndOthersIgnored() {
		config.edit().putLong("enqueue", 77).putString("path", "/sdcard/wxgame/wxgame_300.apk").putString("isDown", "isDown").commit();
		// A completed download whose id differs from the stored enqueue id starts nothing and
		// keeps the isDown flag.
		assertNull(broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L)));
		assertEquals("isDown", config.getString("isDown", ""));

		// The matching id 77 opens the stored apk path with ACTION_VIEW and removes isDown.
		Intent install = broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 77L));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("/sdcard/wxgame/wxgame_300.apk", install.getData().getPath());
		assertFalse(config.contains("isDown"));
	}

	@Test
	public void notificationClickOpensTheDownloadCenter() {
		Intent open = broadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		assertEquals(Activity_DownLoadPage.class.getName(), open.getComponent().getClassName());
	}
}
