/*
 * Keeps up to 20 bitmaps keyed by id, each behind a WeakReference, so the collector may reclaim a
 * bitmap while its entry remains; get then returns null, same as a miss.
 */
package cn.quavatro.carat.common.crop.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Cache bitmap with WeakReference
 */

public class BitmapCache {
    private LruCache<String, WeakReference<Bitmap>> cache = new LruCache<String, WeakReference<Bitmap>>(20);

    public Bitmap get(String id) {
        if (cache == null)
            return null;

        // Null or empty ids always miss.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        WeakReference<Bitmap> bitmapRef = cache.get(id);
        Bitmap bitmap = null;
        if (bitmapRef != null)
            bitmap = bitmapRef.get();

        return bitmap;
    }

    public void put(String id, Bitmap bitmap) {
        // Null bitmaps are skipped, so a failed decode never creates an entry.
        if (bitmap != null)
            cache.put(id, new WeakReference<Bitmap>(bitmap));
    }

    public void clear() {
        if (cache != null)
            cache.evictAll();
    }

}
