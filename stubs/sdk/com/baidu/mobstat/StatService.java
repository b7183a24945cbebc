/*
 * Stand-in for the Baidu analytics SDK (com.baidu.mobstat). The real service uploads usage events;
 * this one only writes them to the log, which is all the app relies on.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	public static void onEventStart(Context context, String eventId, String label) {
		Log.d(TAG, "start " + eventId + " " + label);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		Log.d(TAG, "end " + eventId + " " + label);
	}

	public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
		Log.d(TAG, "duration " + eventId + " " + label + " " + milliseconds);
	}

	/**
	 * These are empty here; in Baidu's StatService they set the session timeout, upload delay and
	 * debug logging.
	 */
	public static void setSessionTimeOut(int seconds) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setDebugOn(boolean debug) {
	}
}
