/*
 * Drives the image gallery activity. It opens with image URLs from the test server and a start
 * index, then the test checks the pager's pages, the row of indicator dots that marks the current
 * page, and how the gallery closes. The images are generated PNGs of chosen sizes, so each page's
 * orientation can be read from its drawable's intrinsic width and height.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.calsania.vspace.R;

import com.meltelix.gamestore.activity.Activity_ImagePage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImagePageTest extends AppTestBase {

	/**
	 * Writes a blank PNG of the given size, stores it on the test server under name, and returns
	 * the URL the server gives for it.
	 */
	private String image(String name, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return server.putFile(name, png.toByteArray());
	}

	private Activity_ImagePage open(ArrayList<String> urls, int index) {
		// Here single is false, and index sets the page that is current when the gallery first
		// shows. Index 1 leaves dot 1 focused.
		Intent intent = new Intent(app, Activity_ImagePage.class).putExtra("single", false)
				.putStringArrayListExtra("urls", urls).putExtra("index", index);
		return Robolectric.buildActivity(Activity_ImagePage.class, intent).setup().get();
	}

	private static int tipResource(ViewGroup tips, int i) {
		// Reads the resource id each dot's drawable was created from, so focused and unfocused
		// dots are told apart by id rather than by pixels.
		return shadowOf(((ImageView) tips.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesShowTheirImagesUprightAndTheDotsFollow() throws Exception {
		// One image is landscape (40x20) and one is portrait (20x40). Both are later expected to
		// show taller than wide, so the landscape one must be turned upright.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(image("wide.png", 40, 20), image("tall.png", 20, 40)));
		Activity_ImagePage page = open(urls, 1);
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewPager);
		ViewGroup tips = (ViewGroup) page.findViewById(R.id.imgpage_tips);
		assertEquals(2, tips.getChildCount());
		assertEquals(R.drawable.imgpage_indicator_focused, tipResource(tips, 1));
		assertEquals(R.drawable.imgpage_indicator_unfocused, tipResource(tips, 0));

		// Changing the page moves the focused dot at once, with no wait.
		pager.setCurrentItem(0);
		assertEquals(R.drawable.imgpage_indicator_focused, tipResource(tips, 0));
		// The wait ends only when the pager holds both pages and every page's progress bar is
		// INVISIBLE.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).findViewById(R.id.imgpage_progressbar).getVisibility() != View.INVISIBLE) {
					return false;
				}
			}
			return pager.getChildCount() == 2;
		});
		for (int i = 0; i < pager.getChildCount(); i++) {
			Drawable image = ((ImageView) pager.getChildAt(i).findViewById(R.id.imgpage_imgview)).getDrawable();
			assertTrue(image.getIntrinsicHeight() > image.getIntrinsicWidth());
		}
		// A tap on a page closes the gallery.
		pager.getChildAt(0).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void emptyListLeavesAnEmptyPageAndBackCloses() {
		// An empty list with index 0 must still open. No dots are made, and back still finishes
		// the activity.
		Activity_ImagePage page = open(new ArrayList<String>(), 0);
		assertEquals(0, ((ViewGroup) page.findViewById(R.id.imgpage_tips)).getChildCount());
		page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
