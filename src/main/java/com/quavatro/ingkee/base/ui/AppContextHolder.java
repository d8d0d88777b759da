package com.quavatro.ingkee.base.ui;

import android.content.Context;

import com.quavatro.ingkee.base.utils.DebugUtils;

/**
 * The application context for the UI library: the one the app hands to {@link DebugUtils}.
 */
public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context getContext() {
        return DebugUtils.getAppContext();
    }
}
