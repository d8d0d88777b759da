/*
 * Adapts an RxJava Scheduler to a plain Executor, so code that takes an Executor can run its tasks
 * on the io scheduler through the shared Io instance. Each execute call creates a worker of its
 * own, schedules the command once on it and unsubscribes that worker when the command ends.
 */
package com.quavatro.ingkee.base.utils.rx;

import com.quavatro.ingkee.base.utils.UtilityMarker;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Executors that run tasks on RxJava's schedulers.
 */
public final class RxExecutors implements UtilityMarker {

    /** Runs each task on {@link Schedulers#io()}. */
    public static final Executor Io = new SchedulerExecutor(Schedulers.io());

    private RxExecutors() {
    }

    private static final class SchedulerExecutor implements Executor {
        private final Scheduler scheduler;

        SchedulerExecutor(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void execute(final Runnable command) {
            final Scheduler.Worker worker = scheduler.createWorker();
            worker.schedule(new Action0() {
                @Override
                public void call() {
                    try {
                        command.run();
                    } finally {
                        // In finally so the per-call worker is released whether the command
                        // returns or throws.
                        worker.unsubscribe();
                    }
                }
            });
        }
    }
}
