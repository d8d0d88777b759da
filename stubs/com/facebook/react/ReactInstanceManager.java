// Stand-in for React Native's com.facebook.react.ReactInstanceManager. The real manager loads the JS
// bundle into a JS engine (native libraries that cannot load on the JVM). Here, when a root view
// starts, it makes the ReactApplicationContext and asks every package for its native modules and
// view managers, so the app's packages really run; the JS side is played by whoever reads the
// context (its modules and the calls made to JS). The bundle itself is not loaded.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    private final Application application;
    private final String jsBundleFile;
    private final String jsMainModulePath;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
    private ReactApplicationContext currentReactContext;
    private final List<ViewManager> viewManagers = new ArrayList<>();

    ReactInstanceManager(Application application, String jsBundleFile, String jsMainModulePath,
                         List<ReactPackage> packages, Activity currentActivity, boolean useDeveloperSupport) {
        this.application = application;
        this.jsBundleFile = jsBundleFile;
        this.jsMainModulePath = jsMainModulePath;
        this.packages = new ArrayList<>(packages);
        this.currentActivity = currentActivity;
        this.useDeveloperSupport = useDeveloperSupport;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** The context made when the first root view started, or null before that. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** The view managers every package gave, by which JS renders native views. */
    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
        return viewManagers;
    }

    void attachRootView(ReactRootView rootView) {
        if (currentReactContext == null) {
            createReactContext();
        }
    }

    private void createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        if (currentActivity != null) {
            reactContext.onHostResume(currentActivity);
        }
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        reactContext.initializeWithInstance(modules);
        currentReactContext = reactContext;
        Log.i(TAG, "React instance up: " + modules.size() + " native modules, " + viewManagers.size()
                + " view managers, bundle " + jsBundleFile + ", main module " + jsMainModulePath);
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.currentActivity = activity;
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostDestroy() {
        currentActivity = null;
        defaultBackButtonImpl = null;
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
        }
    }

    /** Nothing on the JS side here reads a new intent. */
    public void onNewIntent(Intent intent) {
    }

    /**
     * With a running instance the press goes to JS as "hardwareBackPress"; the JS bundle is not
     * here, so no JS handler takes it and it goes back to the default handler, as JS does when no
     * handler of its own returns true.
     */
    public void onBackPressed() {
        if (currentReactContext != null) {
            currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        }
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /** The developer menu talks to the packager; with developer support off it shows nothing, as in React Native. */
    public void showDevOptionsDialog() {
        if (useDeveloperSupport) {
            Log.i(TAG, "developer menu: no packager here");
        }
    }
}
