/*
 * Checks the app's image loading under Robolectric. A PNG served by the test server is decoded by
 * the shared ImageLoader, and a second view is then filled from memory with no new request. The
 * universal image loader reports itself ready only after ImageLoaderInitUtils runs with a live
 * activity. ThumbnailsUtil is checked as a map that tells a stored null apart from a missing key.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.meltelix.gamestore.utils.ImageLoaderInitUtils;
import com.meltelix.gamestore.utils.ThumbnailsUtil;
import com.meltelix.gamestore.utils.UniversalImageLoadTool;
import com.meltelix.gamestore.utils.cache.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageLoadingTest extends AppTestBase {

	@Test
	public void imageIsFetchedOnceThenServedFromTheCache() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 6x4 blank image has a width that differs from its height, so a decoded width of 6
		// shows the real file arrived.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = server.putFile("avatar.png", png.toByteArray());
		ImageView first = new ImageView(app);
		ImageLoader.getInstance().loadImage(url, first);
		waitFor(() -> first.getDrawable() != null);
		assertEquals(6, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		ImageView second = new ImageView(app);
		ImageLoader.getInstance().loadImage(url, second);
		// There is no wait before this check, so the second load must be answered at once from the
		// cache. The single server request shows the file was fetched only once.
		assertEquals(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals(1, server.requests().size());
	}

	@Test
	public void universalImageLoaderIsSetUpOnceAndThumbnailsKeepTheirDefault() {
		assertFalse(UniversalImageLoadTool.checkImageLoader());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoaderInitUtils.ImageLoaderInit(activity);
		assertTrue(UniversalImageLoadTool.checkImageLoader());

		// Clearing first keeps entries from other tests out. After null is stored under key 1, the
		// lookup returns null rather than the default "none".
		ThumbnailsUtil.clear();
		assertEquals("none", ThumbnailsUtil.getThumbImage(1, "none"));
		ThumbnailsUtil.putThumbImage(1, null);
		assertNull(ThumbnailsUtil.getThumbImage(1, "none"));
	}
}
