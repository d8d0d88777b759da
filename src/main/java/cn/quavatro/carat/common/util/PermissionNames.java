package cn.quavatro.carat.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.quavatro.ingkee.base.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the app asks for, in two groups: what it needs to start (phone state,
 * storage, location) and what recording needs (camera, microphone).
 */
public final class PermissionNames {

    public static final String[] PRIMARY_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] SECONDARY_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Both groups.
     */
    public static final String[] PERMISSIONS = concat(PRIMARY_PERMISSIONS, SECONDARY_PERMISSIONS);

    private PermissionNames() {
    }

    public static boolean hasAllPermissions() {
        return getUngrantedPermissions(PERMISSIONS).length == 0;
    }

    /**
     * The ones of permissions not granted yet, in their order; empty when all are granted.
     */
    public static String[] getUngrantedPermissions(String[] permissions) {
        Context context = DebugUtils.getAppContext();
        List<String> ungranted = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        return ungranted.toArray(new String[ungranted.size()]);
    }

    private static String[] concat(String[] first, String[] second) {
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
