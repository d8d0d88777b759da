package com.quavatro.ingkee.base.utils.io;

import com.quavatro.ingkee.base.utils.UtilityMarker;

import java.io.Closeable;

public final class CloseUtils implements UtilityMarker {

    private CloseUtils() {
    }

    /** Closes c if it is not null, ignoring what close throws. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
