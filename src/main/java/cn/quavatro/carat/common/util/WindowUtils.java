/*
 * Answers questions about screen and window geometry and system bars for an Activity or Context.
 * Most methods query window flags, display metrics or framework resources on each call; only the
 * Context status bar height is cached in static fields, starting from a 50-pixel fallback until
 * the framework dimension is found.
 */
package cn.quavatro.carat.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.quavatro.carat.common.channel.ChannelConfig;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;

public class WindowUtils {

    /**
     * Names passed to getIdentifier to look up framework resources in the android package.
     */
    private static final String statusBarHeightName = "status_bar_height";
    private static final String dimenType = "dimen";
    private static final String androidPackage = "android";

    /**
     * Shared by all callers and touched only inside the synchronized getStatusBarHeight(Context).
     */
    private static boolean statusBarHeightResolved = false;
    private static int statusBarHeight = 50;

    private WindowUtils() {
    }

    /**
     * Reads the top of the window's visible frame, so it needs a laid-out window; an Activity
     * argument picks this overload over the Context one.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame.top;
    }

    /**
     * Content view top minus the status bar height from the Activity overload; a top of 210 with a
     * bar of 75 gives 135.
     */
    public static int getTitleBarHeight(Activity activity) {
        int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT)
                .getTop();
        return contentTop - getStatusBarHeight(activity);
    }

    /**
     * Uses getMetrics, which reports the app's display area and may leave out system bars rather
     * than the physical screen size.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static boolean isKeyguardLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode();
    }

    /**
     * On success the value is cached for the process; if the resource is not found, 50 is returned
     * and the lookup runs again on the next call.
     */
    public static synchronized int getStatusBarHeight(Context context) {
        if (!statusBarHeightResolved) {
            int resourceId = context.getResources()
                    .getIdentifier(statusBarHeightName, dimenType, androidPackage);
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                statusBarHeightResolved = true;
                if (ChannelConfig.DEBUG_MODE) {
                    Logger.log("Get state bar height %s", statusBarHeight);
                }
            }
        }
        return statusBarHeight;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return (activity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
        return false;
    }

    public static boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * False when the framework has no such boolean resource.
     */
    public static boolean hasNavigationBar() {
        int resourceId = DebugUtils.getAppContext().getResources()
                .getIdentifier("config_showNavigationBar", "bool", androidPackage);
        if (resourceId > 0) {
            return DebugUtils.getAppContext().getResources().getBoolean(resourceId);
        }
        return false;
    }

    public static int getNavigationBarHeight() {
        Resources res = DebugUtils.getAppContext().getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", dimenType, androidPackage);
        return res.getDimensionPixelSize(resourceId);
    }

    /**
     * Reads the first child of the content frame, so setContentView must already have run; below
     * API 16 it returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isFitsSystemWindows(Activity activity) {
        boolean fitsSystemWindows = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fitsSystemWindows = ((ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT))
                    .getChildAt(0)
                    .getFitsSystemWindows();
        }
        return fitsSystemWindows;
    }

    public static int getPopupWidth(Context context) {
        // Half the screen width minus 10 pixels, so 1080 gives 530.
        return WindowUtils.getScreenWidth(context) / 2 - 10;
    }
}
