package com.quavatro.ingkee.base.utils.pickle;

/**
 * Where a {@link Pickle} keeps its values, as text under string keys.
 */
public interface Storage {
    /** The text stored under key, or null when there is none. */
    String get(String key);

    void put(String key, String value);
}
