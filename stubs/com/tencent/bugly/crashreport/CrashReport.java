// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport). The served SDK
// (com.tencent.bugly:crashreport 3.4.4) loads under Robolectric, but once started it reaches for its
// servers (android.bugly.qq.com), which no run or test may do. This one does the local part: once
// initialised it logs each caught exception it is handed and every uncaught one (then hands that to
// the handler it replaced), and testJavaCrash throws a test crash. Nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean initialized;
    private static boolean handlerInstalled;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        initialized = true;
        Log.i(TAG, "initCrashReport debug=" + isDebug);
        if (!handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    Log.e(TAG, "crash in thread " + thread.getName() + " (not uploaded)", e);
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
    }

    public static void postCatchedException(Throwable e) {
        if (!initialized) {
            Log.w(TAG, "postCatchedException before initCrashReport");
            return;
        }
        Log.e(TAG, "caught exception (not uploaded)", e);
    }

    public static void testJavaCrash() {
        if (!initialized) {
            Log.w(TAG, "testJavaCrash before initCrashReport: no crash");
            return;
        }
        throw new RuntimeException("Bugly test crash (CrashReport.testJavaCrash)");
    }
}
