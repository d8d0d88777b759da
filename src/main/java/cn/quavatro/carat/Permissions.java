/*
 * Custom permission strings for receiving MiPush messages and for the Getui service, both tied to
 * this package.
 */
package cn.quavatro.carat;

public final class Permissions {

    public static final class PushPermissions {

        public static final String MIPUSH_RECEIVE  = "cn.quavatro.carat.permission.MIPUSH_RECEIVE";
        public static final String GETUI_SERVICE  = "getui.permission.GetuiService.cn.quavatro.carat";

    }
}
