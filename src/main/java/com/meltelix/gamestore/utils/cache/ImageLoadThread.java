/*
 * Runs on a worker thread. It downloads the bitmap for one URL and stores it in MemoryCache under
 * that URL as a soft reference. It then posts the bitmap with message code 10 to an ImageHandler
 * built for the target ImageView.
 */
package com.meltelix.gamestore.utils.cache;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import com.meltelix.gamestore.utils.HttpClientUtils;

import java.lang.ref.SoftReference;

public class ImageLoadThread implements Runnable{
    private String imageUrl;
    private ImageHandler handler;

    public ImageLoadThread(String imageUrl, ImageView imageView){
        this.imageUrl = imageUrl;
        handler=new ImageHandler(imageView);
    }

    @Override
    public void run() {
        Bitmap bitmap = HttpClientUtils.getNetBitmap(imageUrl);
        if (bitmap == null){
            // When the download fails, nothing is cached or posted.
            return;
        }
        MemoryCache.getInstance().put(imageUrl, new SoftReference<Bitmap>(bitmap));
        Message msg=handler.obtainMessage(10);
        msg.obj=bitmap;
        msg.sendToTarget();
    }
}
