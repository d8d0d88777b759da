/*
 * An RxJava subscriber that ignores completion and items and acts only on errors. In debug builds
 * it rethrows each error wrapped with its stored message; otherwise it reports the error to Bugly
 * inside InkeSubscriberException.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.base.utils.DebugUtils;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Subscriber;

/**
 * 将异常捕获信息上报到Bugly
 */

public class DefaultSubscriber<T> extends Subscriber<T> {

    private String message = "";
    /**
     * Private, so every instance must be built with a message that labels its reported errors.
     */
    private DefaultSubscriber() {}

    public DefaultSubscriber(String message) {
        super();
        this.message = message;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (DebugUtils.isDebug()) {
            throw new RuntimeException(message, e);
        } else {
            CrashReport.postCatchedException(new InkeSubscriberException(message, e));
        }
    }

    @Override
    public void onNext(T t) {

    }

    /**
     * Wraps the cause so the Bugly report carries the subscriber's message.
     */
    static class InkeSubscriberException extends RuntimeException{
        InkeSubscriberException(final String message, final Throwable cause) {
            super (message, cause);
        }
    }
}
