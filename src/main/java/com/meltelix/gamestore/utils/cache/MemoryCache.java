/*
 * A process-wide map from image URL to a soft-referenced bitmap. ImageLoader reads from it and
 * ImageLoadThread writes to it.
 */
package com.meltelix.gamestore.utils.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static MemoryCache instance = new MemoryCache();
    /*  *线程安全的Map；值为软引用，内存不足时会被回收。*/
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());


    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public Bitmap get(String imageUrl) {
        Bitmap bitmap = null;
        if (cache.containsKey(imageUrl)) {
            SoftReference<Bitmap> reference = cache.get(imageUrl);
            // Returns null both for unknown URLs and for entries whose bitmap was reclaimed. The
            // emptied entry stays in the map until a later put replaces it.
            bitmap = reference.get();
        }
        return bitmap;
    }

    public void put(String imageUrl, SoftReference<Bitmap> bitmap) {
        cache.put(imageUrl, bitmap);
    }

}
