/*
 * Builds a url from a base and any number of parameter maps. The maps are merged into one TreeMap,
 * so keys come out sorted and a later map replaces an earlier one's value for the same key; each
 * non-null value is then appended as a query parameter via String.valueOf.
 */
package com.quavatro.ingkee.network.request;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * Appends parameter maps to a url as its query, keys in sorted order, null values left out.
 */
public class UrlBuilder {

    private static final UrlBuilder INSTANCE = new UrlBuilder();

    public static UrlBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Sorted keys give the same string for the same parameters whatever the maps' order, which the
     * cache key relies on.
     */
    public String build(String url, Map<String, ?>... paramMaps) {
        Map<String, Object> all = new TreeMap<>();
        for (Map<String, ?> map : paramMaps) {
            if (map != null) {
                all.putAll(map);
            }
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }
}
