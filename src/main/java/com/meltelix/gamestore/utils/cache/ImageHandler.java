/*
 * Bound to the main looper, so messages sent from any thread update the ImageView on the UI
 * thread.
 */
package com.meltelix.gamestore.utils.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * 在主线程把下载好的图片(what=10, obj=Bitmap)设置到ImageView
 */
public class ImageHandler extends Handler {

	private ImageView imageView;

	public ImageHandler(ImageView imageView) {
		super(Looper.getMainLooper());
		this.imageView = imageView;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with another code, or with a null or non-Bitmap payload, are ignored.
		if (msg.what == 10 && msg.obj instanceof Bitmap) {
			imageView.setImageBitmap((Bitmap) msg.obj);
		}
	}
}
