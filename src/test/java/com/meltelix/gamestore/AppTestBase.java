/*
 * Shared Robolectric setup for the app tests. Each test resets the app's static state, starts a
 * fresh StoreServer, points the config preferences and UrlUtils at it, and stops the server
 * afterwards. The helpers wait on real background threads by idling the main looper in a timed
 * loop. They also drive views, dialogs, touches and package broadcasts the way the device would.
 */
package com.meltelix.gamestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.meltelix.gamestore.activity.Activity_Splash;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.server.StoreServer;
import com.meltelix.gamestore.utils.UrlUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the store server stand-in and points the app at it through its "addresses" setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StoreServer server;
	protected Application app;
	protected SharedPreferences config;

	@Before
	public void startServer() throws Exception {
		// A new process starts with these statics unset; each test is a new start of the app.
		ReflectionHelpers.setStaticField(AppInfoManager.class, "instance", null);
		ReflectionHelpers.setStaticField(Activity_Splash.class, "enterTimes", 0);
		ReflectionHelpers.setStaticField(Activity_Splash.class, "enterForJump", false);
		server = new StoreServer();
		app = RuntimeEnvironment.getApplication();
		// The device's external storage is mounted, with free space.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registers block counts for the external storage directory so that free-space checks have
		// figures to read.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		config = app.getSharedPreferences("config", 0);
		// Both the stored "addresses" setting and the UrlUtils statics point at this test's
		// server, and each setup sets them again, undoing any change a test made.
		config.edit().putString("addresses", server.addressesSetting()).commit();
		UrlUtils.currentServerAddress = server.address();
		UrlUtils.currentDomain = server.domain();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background work finishes on real threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is ten seconds; each round idles the looper, checks, then sleeps 20 ms, so
		// a condition set by a posted message is seen.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}

	/** The dialog shown last. */
	protected static android.app.AlertDialog latestDialog() {
		return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** The first view of the given class under root. */
	protected static <T extends android.view.View> T find(android.view.View root, Class<T> cls) {
		// Pre-order search: the root first, then the children in order; returns null if nothing
		// matches.
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger pulling the view down from its top by the given distance, then letting go. */
	protected static void pullDown(android.view.View view, int distance) {
		long t = android.os.SystemClock.uptimeMillis();
		// Each row is an action and a y offset. On a PullToRefreshBase the header opens by half
		// the finger travel, so a distance of 300 opens it by 150, and distance must exceed twice
		// the header height to start a refresh.
		int[][] moves = { { android.view.MotionEvent.ACTION_DOWN, 0 }, { android.view.MotionEvent.ACTION_MOVE, distance / 2 },
				{ android.view.MotionEvent.ACTION_MOVE, distance }, { android.view.MotionEvent.ACTION_UP, distance } };
		for (int[] move : moves) {
			// All events share one time and x = 10, with y starting at 1.
			android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t, move[0], 10, 1 + move[1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * The system's package broadcast to the receiver the manifest declares for it (Robolectric
	 * registers manifest receivers without their data schemes, so it would not match them).
	 */
	protected void packageBroadcast(String action, String packageName) {
		// Calls the receiver on the caller's thread with a package: URI, the form the system uses.
		new cn.calsania.vspace.receiver.AppInfoReceiver().onReceive(app,
				new android.content.Intent(action, android.net.Uri.parse("package:" + packageName)));
	}

	/** Clicks a dialog button and lets the dialog's click message run. */
	protected static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, waiting for it. */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		final Intent[] found = new Intent[1];
		// The one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}
}
