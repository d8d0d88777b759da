/*
 * Static push helpers: reads the client id the push SDK holds for the application context, and
 * getSubscription, which returns null.
 */
package cn.quavatro.carat.common.push;

import com.igexin.sdk.PushManager;
import com.quavatro.ingkee.base.utils.DebugUtils;

import rx.Subscription;

public class PushHelper {

    static String getClientId() {
        return PushManager.getInstance().getClientid(DebugUtils.getAppContext());
    }

    public static Subscription getSubscription() {
        return null;
    }

}
