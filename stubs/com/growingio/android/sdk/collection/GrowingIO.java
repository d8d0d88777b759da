// Stand-in for GrowingIO's analytics entry point (com.growingio.android.sdk.collection). GrowingIO is
// not served here: it keeps the configuration it was started with and logs each custom event it is
// handed; nothing is sent anywhere.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class GrowingIO {
    private static final String TAG = "GrowingIO";
    private static final GrowingIO INSTANCE = new GrowingIO();
    private Configuration configuration;

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        INSTANCE.configuration = configuration;
        Log.d(TAG, "started: " + configuration);
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject values) {
        Log.d(TAG, "track " + eventName + " " + values + (configuration == null ? " (not started)" : ""));
    }
}
