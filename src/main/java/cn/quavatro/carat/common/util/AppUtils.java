package cn.quavatro.carat.common.util;

import android.content.Context;
import android.provider.Settings;

import com.quavatro.ingkee.base.utils.DebugUtils;

/**
 * Device facts the app sends with its requests.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The terminal device identifier sent as "devi": the device's ANDROID_ID, or "" when there is no
     * context yet or the system gives none.
     */
    public static String getAppInfo() {
        Context context = DebugUtils.getAppContext();
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
