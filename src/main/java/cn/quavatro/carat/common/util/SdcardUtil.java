package cn.quavatro.carat.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Small checks used by the login and photo screens.
 */
public final class SdcardUtil {

    /**
     * Columns of the local photo grid (dialog_pickimage).
     */
    private static final int GRID_COLUMNS = 4;
    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * The login code: exactly 4 digits.
     */
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^\\d{4}$");

    private SdcardUtil() {
    }

    /**
     * Dismisses a showing dialog; a null or hidden one is left alone.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Side of one square cell of the photo grid: the screen width split into the grid's columns.
     */
    public static int getGridItemSize(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / GRID_COLUMNS;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }

    public static boolean isVerificationCode(String text) {
        return !TextUtils.isEmpty(text) && VERIFICATION_CODE.matcher(text).matches();
    }
}
