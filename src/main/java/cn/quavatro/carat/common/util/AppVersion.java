package cn.quavatro.carat.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version as the user sees it.
 */
public final class AppVersion {

    private AppVersion() {
    }

    /**
     * The manifest's versionName, for example "1.5.8"; "" when the package cannot be read.
     */
    public static String getShortVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
