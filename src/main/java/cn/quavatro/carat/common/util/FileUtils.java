package cn.quavatro.carat.common.util;

import android.text.TextUtils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * True when the path names an existing file or directory; false for a null or empty path.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * True only for an existing regular file.
     */
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Length in bytes, 0 when the file does not exist.
     */
    public static long getFileSize(String path) {
        return exists(path) ? new File(path).length() : 0;
    }
}
