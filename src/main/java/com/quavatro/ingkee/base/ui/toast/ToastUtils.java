/*
 * Shows short toasts from any thread by posting text to a main-looper handler that debounces: each
 * new request under message code 0 replaces a pending one, so only the latest text within the
 * delay is shown.
 */
package com.quavatro.ingkee.base.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.ingkee.base.ui.AppContextHolder;
import com.quavatro.ingkee.base.ui.R;

public class ToastUtils {

    /**
     * Bound to the main looper, so handleMessage and toast creation run on the UI thread whatever
     * thread the caller is on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    show(AppContextHolder.getContext(), msg.obj.toString(), ToastBuilder.DURATION_SHORT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static void show(String msg) {
        // Null or empty text is ignored.
        if (!TextUtils.isEmpty(msg)) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            // Example: show("a") then show("b") 100 ms later cancels "a"; only "b" appears, 200 ms
            // after its own call.
            handler.sendMessageDelayed(handler.obtainMessage(0, msg), 200);
        }
    }


    public static void showDelayed(String msg, int delay) {
        if (!TextUtils.isEmpty(msg)) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            // Shares message code 0 with show(String), so either call cancels the other's pending
            // toast.
            handler.sendMessageDelayed(handler.obtainMessage(0, msg), delay);
        }
    }

    /**
     * Runs on the calling thread with no debounce; the toast style supplies the window animation.
     */
    public static void show(Context context, String msg, int duration) {
        ToastBuilder.make(context, msg, duration)
                .setAnimation(R.style.toast)
                .show();
    }

}
