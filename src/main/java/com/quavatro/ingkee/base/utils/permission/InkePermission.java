/*
 * Holds no state, so each request and result is handled in one call. requestPermissions asks the
 * system, possibly behind a rationale dialog. The activity's onRequestPermissionsResult must then
 * pass the system's arrays to onRequestPermissionsResult here. That method sorts them into granted
 * and denied lists and reports those lists to each callback passed in.
 */
package com.quavatro.ingkee.base.utils.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.quavatro.ingkee.base.utils.UtilityMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests: asks the system for the permissions (showing the rationale first when
 * the system says the user should see it), and splits the result into granted and denied lists for
 * the callbacks.
 */
public final class InkePermission implements UtilityMarker {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private InkePermission() {
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // The rationale is shown if the system asks for it on any one of the permissions.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        // A null or empty rationale skips the dialog and requests at once.
        if (showRationale && rationale != null && !rationale.isEmpty()) {
            // The dialog is not cancelable and has only an OK button, so the request is made only
            // after OK is pressed.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, perms, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks... callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied. An empty grantResults, as on
            // an interrupted request, denies all of them.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // For [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED], granted is [CAMERA]
                // and denied is [RECORD_AUDIO].
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Each callback gets granted before denied, an empty list is not reported, and every
        // callback receives the same two list objects.
        for (PermissionCallbacks callback : callbacks) {
            if (!granted.isEmpty()) {
                callback.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callback.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
