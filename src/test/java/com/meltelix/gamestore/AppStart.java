/*
 * Launches Activity_Splash under Robolectric and follows each activity it starts, at most five
 * hops. It prints every screen's class name and the URL of each BaseWebView in that screen's view
 * tree. It ends by printing the version check request the server received and asserting that the
 * chain stopped on Activity_TabPage.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.meltelix.gamestore.activity.Activity_Splash;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.view.BaseWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches the app as Android does, against the store server stand-in,
 * and prints each screen it reaches and the page that screen loads.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("store server stand-in: " + server.address());
		Activity activity = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		print(activity);
		for (int i = 0; i < 5; i++) {
			Intent next;
			try {
				next = nextStarted(activity);
			} catch (AssertionError noMore) {
				break;
			}
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			print(activity);
		}
		System.out.println("version check: " + server.last("/version").path + "?" + server.last("/version").query);
		assertTrue(activity instanceof Activity_TabPage);
	}

	private static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		printPages(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first, skipping web views that have not loaded a URL yet.
	 */
	private static void printPages(View view) {
		if (view instanceof BaseWebView && ((BaseWebView) view).getUrl() != null) {
			System.out.println("  page: " + ((BaseWebView) view).getUrl());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printPages(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
