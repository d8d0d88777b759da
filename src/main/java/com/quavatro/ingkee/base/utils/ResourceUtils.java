package com.quavatro.ingkee.base.utils;

/**
 * Resources of the application context held by {@link DebugUtils}.
 */
public final class ResourceUtils implements UtilityMarker {

    private ResourceUtils() {
    }

    public static String getString(int resId, Object... formatArgs) {
        return DebugUtils.getString(resId, formatArgs);
    }
}
