/*
 * Logs through android.util.Log at verbose, debug, info or error level. The level methods all run
 * their message through format(). A call to log with exactly two String arguments resolves to
 * log(tag, msg) rather than the format overload, since Java prefers the non-varargs match.
 */
package com.quavatro.ingkee.base.utils.log;

import android.util.Log;

import com.quavatro.ingkee.base.utils.UtilityMarker;

import java.util.Locale;

/**
 * Logcat logging under one tag; messages with arguments are formatted with String.format.
 */
public final class Logger implements UtilityMarker {

    static final String TAG = "Inke";

    private Logger() {
    }

    public static void log(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public static void log(String tag, String msg) {
        logWithTag(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        // Same empty-tag fallback as LogUtils.tag, inlined here.
        Log.v(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void error(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    static String format(String format, Object... args) {
        // A null format logs "null" instead of throwing.
        if (format == null) {
            return "null";
        }
        // With no arguments the text is logged as given, so a literal % does not break formatting.
        if (args == null || args.length == 0) {
            return format;
        }
        // Locale.US keeps numbers and dates formatted the same on every device locale.
        return String.format(Locale.US, format, args);
    }
}
