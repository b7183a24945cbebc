/*
 * Stand-in for the Baidu Frontia SDK's Application base class. The real one starts the SDK's cloud
 * services; this one has none to start.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	public static void initFrontiaApplication(Context context) {
	}
}
