package cn.quavatro.carat;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while background work (HTTP to the stand-in, scans) lands, and keeps Android's activity records. */
public final class Idle {

    private Idle() {
    }

    /** Runs the main looper until done holds, failing after 5 s. */
    public static void until(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks as a user does, a frame after any earlier tap: ButterKnife's bound clicks ignore taps
     * until the frame after the last one re-arms them, and an earlier test may have ended before
     * that frame, so they are re-armed first; then the main looper runs.
     */
    public static void click(View view) {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Marks the activity's ActivityThread record paused or not, as Android does for the activities
     * behind the front one (Robolectric's pause() leaves the record as it was); CameraPlugin looks
     * for the first activity that is not paused.
     */
    public static void markPaused(Activity activity, boolean paused) {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field records = threadClass.getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
                Field recordActivity = record.getClass().getDeclaredField("activity");
                Field recordPaused = record.getClass().getDeclaredField("paused");
                recordActivity.setAccessible(true);
                recordPaused.setAccessible(true);
                if (recordActivity.get(record) == activity) {
                    recordPaused.setBoolean(record, paused);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
