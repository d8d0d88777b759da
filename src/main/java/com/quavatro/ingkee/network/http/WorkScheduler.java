/*
 * Provides one RxJava Scheduler that runs work on a single background HandlerThread started when
 * the class loads. The instance is created lazily and published through an AtomicReference, so
 * concurrent callers share one scheduler.
 */
package com.quavatro.ingkee.network.http;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class WorkScheduler {
    private final static String THREAD_NAME = "WorkThread";
    private static Looper looper;
    static {
        HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
        handlerThread.start();
        looper = handlerThread.getLooper();
    }

    private final Scheduler scheduler;
    private static final AtomicReference<WorkScheduler> instanceRef = new AtomicReference<>();
    private static WorkScheduler getInstance() {
        // Compare-and-set loop: if two threads build an instance at once, only the first one
        // stored is returned, and both copies wrap the same looper.
        for (;;) {
            WorkScheduler current = instanceRef.get();
            if (current != null) {
                return current;
            }

            current = new WorkScheduler();
            if (instanceRef.compareAndSet(null, current)) {
                return current;
            }
        }
    }

    private WorkScheduler() {
        scheduler = AndroidSchedulers.from(looper);
    }


    public static Scheduler getScheduler() {
        return getInstance().scheduler;
    }

}
