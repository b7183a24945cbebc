/*
 * Loads images cache-first. A hit in MemoryCache sets the bitmap at once on the calling thread. A
 * miss hands an ImageLoadThread to a shared cached thread pool, which creates threads as needed
 * and reuses idle ones.
 */
package com.meltelix.gamestore.utils.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.meltelix.gamestore.utils.L;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader instance = new ImageLoader();
    private static Executor executorService;

    private ImageLoader() {
        // The static pool is assigned here, so it exists as soon as the eager singleton is
        // created.
        executorService = Executors.newCachedThreadPool();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /*
     * 只有在缓存中取不到时才去联网下载对应url的bitmap
     */
    public void loadImage(String imageUrl, ImageView imageView) {
        MemoryCache cache = MemoryCache.getInstance();
        Bitmap bitmap = cache.get(imageUrl);
        if (bitmap != null) {
            L.d("LL","缓存取图片   user ============");
            imageView.setImageBitmap(bitmap);
        } else {
            L.d("LL","联网查询  user      ===========");
            executorService.execute(new ImageLoadThread(imageUrl, imageView));
        }

    }


}
