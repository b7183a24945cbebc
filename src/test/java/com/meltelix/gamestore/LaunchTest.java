package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.meltelix.gamestore.activity.Activity_Splash;
import com.meltelix.gamestore.activity.Activity_TabPage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	@Test
	public void launchChecksVersionAndGoesToTabPage() throws Exception {
		server.setConfig(0, 1, "serverChannel");
		Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(Activity_TabPage.class.getName(), next.getComponent().getClassName());
		assertEquals("serverChannel", config.getString("serverChn", null));
		assertEquals("231", server.last("/version").query.get("versionCode"));
	}
}
