/*
 * Stand-in for the download provider library (com.mozillaonline.providers): the address whose
 * observers hear every change of a download.
 */
package com.mozillaonline.providers.downloads;

import android.net.Uri;

/**
 * Only CONTENT_URI is here; the real class also names the download columns and status codes.
 */
public final class Downloads {

	public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
}
