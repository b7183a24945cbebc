/*
 * Stand-in for the Baidu Frontia SDK's Application base class. The real one boots the cloud
 * services; here the application is only remembered.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	private static Context application;

	public static void initFrontiaApplication(Context context) {
		application = context.getApplicationContext();
	}

	public static Context getApplication() {
		return application;
	}
}
