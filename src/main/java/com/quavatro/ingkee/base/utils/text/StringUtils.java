/*
 * Static text helpers in a class that cannot be instantiated; isEmpty treats null like a
 * zero-length sequence.
 */
package com.quavatro.ingkee.base.utils.text;

import com.quavatro.ingkee.base.utils.UtilityMarker;

public final class StringUtils implements UtilityMarker {

    private StringUtils() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
