package com.quavatro.ingkee.network.cache;

import android.util.LruCache;

/**
 * Response cache of RequestExecutor, in memory: each entry keeps the time it was stored and the
 * body, as "timestamp\nbody" (read back by HttpResponseParser).
 */
public class HttpCache {

    private static final LruCache<String, String> CACHE = new LruCache<String, String>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, String value) {
            return key.length() + value.length();
        }
    };

    public static void put(String key, String body) {
        CACHE.put(key, System.currentTimeMillis() + "\n" + body);
    }

    /** The stored entry, or null. */
    public static String get(String key) {
        return CACHE.get(key);
    }

    public static void clear() {
        CACHE.evictAll();
    }
}
