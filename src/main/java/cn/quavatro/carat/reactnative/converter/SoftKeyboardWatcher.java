/*
 * Detects the soft keyboard by watching the bottom edge of the window's visible frame on each
 * global layout pass, and reports shown or hidden to a KeyboardCallback. attach creates an
 * instance that stays alive through the listener it registers on the view tree. The static
 * keyboardThreshold, which is the real screen height minus the default display height, sets how
 * far the bottom must move to count as a change. The static helpers read navigation-bar and
 * screen-height facts, several of them through reflection on hidden platform classes.
 */
package cn.quavatro.carat.reactnative.converter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoftKeyboardWatcher {

    /**
     * Static, so it is shared by every instance. Each constructor recomputes it, while the layout
     * listener recomputes it only while it is 0.
     */
    public static int keyboardThreshold;

    private View contentView;
    /**
     * Starts at 0, so the first layout pass with a non-zero bottom always reports, and it reports
     * hidden.
     */
    private int previousVisibleBottom;
    private ViewGroup.LayoutParams originalLayoutParams;
    KeyboardCallback listener;

    /**
     * 构造
     *
     * @param activity    the context
     * @param contentView the root content view
     * @param listener    the keyboard state listener
     */
    public static void attach(Activity activity, View contentView,
            KeyboardCallback listener) {
        // The instance is not returned; the view-tree listener keeps it reachable while the view
        // tree holds that listener.
        new SoftKeyboardWatcher(activity, contentView, listener);
    }

    /**
     * 私有构造
     *
     * @param activity    the context
     * @param contentView the root content view
     * @param listener    the keyboard state listener
     */
    private SoftKeyboardWatcher(final Activity activity, View contentView,
            KeyboardCallback listener) {
        this.contentView = contentView;
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new
                ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Recomputed on layout only while it is 0, for example when the first
                        // measurement found the two heights equal.
                        if (keyboardThreshold == 0) {
                            keyboardThreshold = getRealScreenHeight(activity)
                                    - getWindowHeight(activity);
                        }
                        dispatchKeyboardState();
                    }
                });

        this.originalLayoutParams = contentView.getLayoutParams();
        this.listener = listener;
        // When the real and window heights match, the callback receives an immediate hidden report
        // before any layout pass.
        keyboardThreshold = getRealScreenHeight(activity) - getWindowHeight(activity);
        if (keyboardThreshold == 0) {
            this.listener.onKeyboardHidden();
        }
    }

    /**
     * 只处理Keyboard显示状态
     */
    private void dispatchKeyboardState() {
        int visibleBottom = getVisibleBottom();
        // Equal bottoms mean nothing moved, so repeated layout passes without a keyboard send
        // nothing.
        if (visibleBottom == previousVisibleBottom) {
            return;
        }
        // A change counts only on the first measurement, with a zero threshold, or when it moves
        // by more than threshold + 10 px, as the keyboard does. With a threshold of 126, that
        // means over 136 px. Smaller shifts, such as the navigation bar showing or hiding, are
        // ignored and leave previousVisibleBottom unchanged.
        if (visibleBottom == 0
                || previousVisibleBottom == 0
                || (keyboardThreshold == 0)
                || (Math.abs(visibleBottom - previousVisibleBottom)
                    > (keyboardThreshold +10))) {

            // A larger bottom means the visible area grew back, so the keyboard closed; a smaller
            // one means it opened. For example, a bottom moving from 1920 to 1100 reports shown.
            if (visibleBottom > previousVisibleBottom) {
                if (this.listener != null) {
                    this.listener.onKeyboardHidden();
                }
            } else {
                if (this.listener != null) {
                    this.listener.onKeyboardShown();
                }
            }
            previousVisibleBottom = visibleBottom;
        }
    }

    private int getVisibleBottom() {
        Rect rect = new Rect();
        // The visible display frame excludes the area covered by the keyboard and system bars, so
        // its bottom rises when the keyboard opens.
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     * Reads the framework bool config_showNavigationBar, then lets the qemu.hw.mainkeys system
     * property override it: "1" gives false and "0" gives true. A reflection failure keeps the
     * resource value, and a missing resource gives false.
     */
    public static boolean hasNavigationBarResource(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName(
                    "android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Asks the window manager service, through reflection on the hidden ServiceManager and
     * IWindowManager stub, whether a navigation bar exists. Any of the listed reflection failures
     * yields false.
     */
    public static Boolean hasSoftKeys() {
        boolean hasSoftwareKeys = false;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            IBinder windowManagerObj = (IBinder) getService.invoke(serviceManager, "window");
            Class<?> iWindowManagerStub = Class.forName("android.view.IWindowManager$Stub");
            Method asInterface = iWindowManagerStub.getMethod("asInterface", IBinder.class);
            Object iWindowManager = asInterface.invoke(iWindowManagerStub,windowManagerObj);
            Method hasNavigationBar =
                    iWindowManager.getClass().getMethod("hasNavigationBar");
            hasSoftwareKeys  = (boolean)hasNavigationBar.invoke(iWindowManager);
        } catch (ClassNotFoundException | ClassCastException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            hasSoftwareKeys = false;
        }
        return hasSoftwareKeys;
    }
    
    public static int getWindowHeight(Activity activity) {
        // Height of the default display without the areas the system reserves, such as a
        // navigation bar.
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Calls Display.getRealMetrics through reflection for the full physical height including
     * system bars, and returns 0 if the call fails. For example, a real height of 2016 and a
     * window height of 1920 give a threshold of 96.
     */
    public static int getRealScreenHeight(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        int heightPixels = 0;
        DisplayMetrics dm = new DisplayMetrics();

        try {
            Class<?> displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            heightPixels = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return heightPixels;

    }

    /**
     * A callback interface for the listener to know keyboard state (shown or
     * hidden).
     */
    public interface KeyboardCallback {

        /**
         * Called when the software keyboard is shown
         */
        public void onKeyboardShown();

        /**
         * Called when the software keyboard is hidden
         */
        public void onKeyboardHidden();
    }

}
