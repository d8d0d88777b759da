/*
 * Stores the context and application handed in at startup in static fields. Every other getter
 * reads them through getAppContext, which prefers the stored context and falls back to the
 * application. Until one of the two init methods has run, isDebuggable returns false and the
 * getters that dereference the context throw NullPointerException.
 */
package com.quavatro.ingkee.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Holds the application and its context for code that has no context of its own, and tells whether
 * this build is debuggable (the manifest's android:debuggable flag).
 */
public final class DebugUtils implements UtilityMarker {

    private static Context appContext;
    private static Application application;

    private DebugUtils() {
    }

    public static void initContext(Context context) {
        // Keeps the application context rather than an activity when one is available, so no
        // activity is held past its life.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void initApplication(Application app) {
        application = app;
        // A context set earlier by initContext is kept; the application only fills an empty slot.
        if (appContext == null) {
            appContext = app;
        }
    }

    public static boolean isDebug() {
        return isDebuggable();
    }

    public static boolean isDebuggable() {
        Context context = getAppContext();
        // The debuggable flag comes from the running package's ApplicationInfo, not from a build
        // constant.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getAppContext() {
        return appContext != null ? appContext : application;
    }

    public static Application getApplication() {
        return application;
    }

    public static ApplicationInfo getApplicationInfo() {
        return getAppContext().getApplicationInfo();
    }

    public static PackageManager getPackageManager() {
        return getAppContext().getPackageManager();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static String getString(int resId, Object... formatArgs) {
        // With no arguments the string is returned unformatted, so a % in it needs no escaping.
        if (formatArgs == null || formatArgs.length == 0) {
            return getResources().getString(resId);
        }
        return getResources().getString(resId, formatArgs);
    }
}
