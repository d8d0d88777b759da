package com.quavatro.ingkee.base.utils.rx;

import com.quavatro.ingkee.base.utils.UtilityMarker;

import rx.plugins.RxJavaHooks;

/**
 * Debug aid: makes errors of RxJava chains carry the stack trace of where the chain was assembled,
 * so a crash inside an operator points at the code that built it.
 */
public final class RxCrashDetector implements UtilityMarker {

    private RxCrashDetector() {
    }

    public static void start() {
        RxJavaHooks.enableAssemblyTracking();
    }
}
