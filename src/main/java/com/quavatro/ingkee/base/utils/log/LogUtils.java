/*
 * Every method passes the tag through tag() first.
 */
package com.quavatro.ingkee.base.utils.log;

import android.util.Log;

import com.quavatro.ingkee.base.utils.UtilityMarker;

/**
 * Logcat logging with a tag of the caller's choice.
 */
public final class LogUtils implements UtilityMarker {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.v(tag(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    static String tag(String tag) {
        // Falls back to Logger.TAG ("Inke") for a null or empty tag.
        return tag == null || tag.isEmpty() ? Logger.TAG : tag;
    }
}
