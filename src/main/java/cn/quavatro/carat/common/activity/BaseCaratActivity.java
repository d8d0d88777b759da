/*
 * Base activity that inflates and binds a layout chosen by the subclass, then ties a wake lock,
 * RxJava subscriptions and soft-keyboard tracking to the activity lifecycle. A wake lock created
 * by acquireWakeLock is acquired in each onResume and released in each onPause. Subscriptions
 * added through addSubscription are unsubscribed together in onDestroy. setKeyboardListener
 * installs a layout listener that records the visible window bottom and the keyboardVisible flag,
 * which notifyKeyboardHidden and isTouchAboveInputArea then read.
 */
package cn.quavatro.carat.common.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseCaratActivity extends FragmentActivity {

    /**
     * Null until acquireWakeLock runs; onResume and onPause act on it only once it is set.
     */
    private PowerManager.WakeLock wakeLock;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public abstract int getLayoutId();


    /**
     * Set by the layout listener when the keyboard appears, and cleared only by
     * notifyKeyboardHidden.
     */
    public boolean keyboardVisible = false;
    /**
     * Bottom of the visible window frame from the latest layout pass; it stays 0 until the
     * listener from setKeyboardListener first runs.
     */
    int visibleBottom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutId());
        // Binding has to follow setContentView, because the views it looks up exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (this.wakeLock != null)
            try {
                // Any throwable from release is swallowed, so pausing never fails because of the
                // lock.
                this.wakeLock.release();
            } catch (Throwable e) {
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A lock created after this activity has resumed is not acquired until the next resume.
        if (this.wakeLock != null)
            wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    public void setFullScreen() {
        // Window features must be requested before content is set, so a subclass has to call this
        // before this class's onCreate reaches setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    }

    public void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    public void cancelSubscription(Subscription subscription) {
        // Unsubscribes without removing the subscription from the composite that onDestroy
        // unsubscribes.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    protected void acquireWakeLock() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        // Not reference counted, so the single release in onPause frees the lock however many
        // times onResume acquired it.
        this.wakeLock.setReferenceCounted(false);
        this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void registerEventBus() {
        if (DebugUtils.isDebug()) Logger.info("registerEventListener");
        // The isRegistered check stops a second call from registering the activity twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    protected void unregisterEventBus() {
        if (DebugUtils.isDebug()) Logger.debug("removeEventListener");
        EventBus.getDefault().unregister(this);
    }


    public void setKeyboardListener(final View root) {
        ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // Height hidden below the visible frame. For example, a 1920px root with the frame
                // ending at 1100 gives 820, which is over 100, so the keyboard counts as shown.
                int heightDiff = root.getRootView().getHeight() - r.bottom;

                visibleBottom = r.bottom;
                if (heightDiff > 100) {
                    keyboardVisible = true;
                } else {
                    // Every layout pass with a difference of 100px or less lands here, but
                    // notifyKeyboardHidden acts only once per change from shown to hidden.
                    notifyKeyboardHidden();
                }

            }
        });
    }

    public void notifyKeyboardHidden() {
        if (this.keyboardVisible) {
            hideSoftInput(this);
            this.onKeyboardHidden();
            // Cleared after the hook runs, so onKeyboardHidden still sees keyboardVisible as true.
            this.keyboardVisible = false;
        }

    }

    public void hideSoftInput(Activity activity) {
        try {
            if (activity == null) return;
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the focused view's window token; when nothing has focus, no hide is
                // requested.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses, called once each time the keyboard goes from shown to hidden.
     */
    public void onKeyboardHidden() {
    }

    public boolean showSoftInput(Context context, EditText editText) {
        boolean result = false;
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
            // Returns the input method manager's result for the forced show; any exception leaves
            // the result false.
            result = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isTouchAboveInputArea(MotionEvent event) {

        if (this.getWindow() == null) return false;
        int touchY = (int) event.getY();
        // Compares the event's y with the last recorded visible bottom; while visibleBottom is
        // still 0, any non-negative y returns false.
        return touchY < visibleBottom;
    }
}
