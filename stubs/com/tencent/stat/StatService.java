// Stand-in for Tencent MTA's StatService (com.tencent.stat), the page and event statistics SDK. MTA is
// not served here: this one logs what it is handed (start, custom events, page pause/resume) and sends
// nothing anywhere.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private static final String TAG = "StatService";

    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        Log.d(TAG, "startStatService sdkVersion=" + sdkVersion);
        return true;
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.d(TAG, "trackCustomKVEvent " + eventId + " " + properties);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }
}
