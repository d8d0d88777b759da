/*
 * Maps an Rx error to a value of type R. In debug builds it rethrows a RuntimeException carrying
 * the original stack trace; otherwise it reports the error through CrashReport and returns the
 * subclass's fallback.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.base.utils.DebugUtils;
import com.tencent.bugly.crashreport.CrashReport;

import rx.functions.Func1;

abstract public class ResultErrorHandler<R> implements Func1<Throwable, R> {

    @Override
    public R call(Throwable throwable) {
        return handleError(throwable);
    }

    /**
     * 将Throwable转化成一个R的结果对象，调试模式下直接抛出异常
     */
    public R handleError(final Throwable throwable){
        if (DebugUtils.isDebug()) {
            // The new exception keeps only the stack trace; the original message and cause are not
            // attached.
            RuntimeException e = new RuntimeException();
            e.setStackTrace(throwable.getStackTrace());
            throw e;
        } else {
            CrashReport.postCatchedException(throwable);
            return fallback(throwable);
        }
    }

    public abstract R fallback(Throwable throwable);
}
