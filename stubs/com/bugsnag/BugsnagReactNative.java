// Stand-in for Bugsnag's React Native crash reporter. The real one sends crash reports to the
// Bugsnag service; here start only logs that reporting began (nothing is sent anywhere), and its
// React Native package is a plain one that gives no modules.
package com.bugsnag;

import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class BugsnagReactNative {
    public static void start(Context context) {
        Log.i("Bugsnag", "crash reporting started for " + context.getPackageName() + " (nothing is sent)");
    }

    public static ReactPackage getPackage() {
        return new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return new ArrayList<>();
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return new ArrayList<>();
            }
        };
    }
}
