/*
 * Writes a debug line to logcat. An empty or null tag falls back to the shared default tag.
 */
package com.quavatro.ingkee.base.utils.log;

import android.util.Log;

import com.quavatro.ingkee.base.utils.UtilityMarker;

public final class InkeLog implements UtilityMarker {

    private InkeLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(LogUtils.tag(tag), String.valueOf(msg));
    }
}
