/*
 * Asks for the app's primary or secondary permission set on behalf of JavaScript. Each method
 * stores its callback in a static field and finds which permissions in the set are not yet
 * granted. If some are missing, it requests them through InkePermission. If none are missing, it
 * invokes the callback at once with no arguments and clears it. After a system request this class
 * never invokes the callback and leaves the static field set.
 */
package cn.quavatro.carat.reactnative.module;

import android.app.Activity;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.util.PermissionNames;

import com.facebook.react.bridge.Callback;
import com.quavatro.ingkee.base.utils.ResourceUtils;
import com.quavatro.ingkee.base.utils.permission.InkePermission;

public class PermissionModule {
    public static Callback primaryPermissionCallback;
    public static Callback secondaryPermissionCallback;

    public void requestPrimaryPermissions(Activity activity, Callback callback) {
        primaryPermissionCallback = callback;

        String[] unGrantedPermissions = PermissionNames.getUngrantedPermissions(PermissionNames.PRIMARY_PERMISSIONS);

        if(unGrantedPermissions != null && unGrantedPermissions.length > 0) {
            // Both sets use request code 100, so the code alone cannot tell which set a result
            // belongs to.
            InkePermission.requestPermissions(activity, ResourceUtils.getString(R.string.apply_for_permission), 100, unGrantedPermissions);
        } else {
            primaryPermissionCallback.invoke();
            primaryPermissionCallback = null;
        }
    }

    public void requestSecondaryPermissions(Activity activity, Callback callback) {
        secondaryPermissionCallback = callback;

        String[] unGrantedPermissions = PermissionNames.getUngrantedPermissions(PermissionNames.SECONDARY_PERMISSIONS);

        if(unGrantedPermissions != null && unGrantedPermissions.length > 0) {
            InkePermission.requestPermissions(activity, ResourceUtils.getString(R.string.apply_for_permission), 100, unGrantedPermissions);
        } else {
            secondaryPermissionCallback.invoke();
            secondaryPermissionCallback = null;
        }
    }
}
