// Stand-in for Microsoft's CodePush React Native package. The real one downloads JS bundle updates
// from the CodePush service and answers the path of the newest installed one. No update service is
// reached here, so no update is ever installed and the bundle is the one shipped in the app's assets.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class CodePush implements ReactPackage {
    private static final String ASSETS_BUNDLE_PREFIX = "assets://";
    private static final String DEFAULT_JS_BUNDLE_NAME = "index.android.bundle";

    private static CodePush currentInstance;

    private final String deploymentKey;
    private final Context context;
    private final boolean isDebugMode;

    public CodePush(String deploymentKey, Context context, boolean isDebugMode) {
        this.deploymentKey = deploymentKey;
        this.context = context.getApplicationContext();
        this.isDebugMode = isDebugMode;
        currentInstance = this;
    }

    /** The JS bundle to load: needs a CodePush instance, as the real one does. */
    public static String getJSBundleFile() {
        if (currentInstance == null) {
            throw new IllegalStateException("A CodePush instance has not been created yet. Have you added it to your app's list of ReactPackages?");
        }
        return ASSETS_BUNDLE_PREFIX + DEFAULT_JS_BUNDLE_NAME;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
