package com.quavatro.ingkee.base.utils.collection;

import com.quavatro.ingkee.base.utils.UtilityMarker;

import java.util.Collection;

public final class CollectionUtils implements UtilityMarker {

    private CollectionUtils() {
    }

    /** True for null and for a collection with no elements. */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
