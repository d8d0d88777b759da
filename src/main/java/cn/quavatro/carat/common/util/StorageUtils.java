/*
 * Measures free space on primary external storage and on two fixed mount paths, picks the first
 * with room for a request, and formats and sums file sizes. Each free-space figure is StatFs
 * available blocks times block size, and a location that is absent or unmounted counts as 0 bytes.
 */
package cn.quavatro.carat.common.util;

import android.os.Environment;
import android.os.StatFs;

import com.quavatro.ingkee.base.utils.DebugUtils;

import java.io.File;

public final class StorageUtils {

    /**
     * Binary units: 1024, 1,048,576 and 1,073,741,824 bytes.
     */
    private static final double kilobyte = 1024d;
    private static final double megabyte = kilobyte * kilobyte;
    private static final double gigabyte = megabyte * kilobyte;

    public static long getExternalAvailableSize() {
        long availableBlocks = 0;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();

            return availableBlocks * blockSize;
        }
        return availableBlocks;
    }

    /**
     * Counts only when primary external storage is mounted and the path exists; otherwise 0.
     */
    public static long getSdcard2AvailableSize() {
        long availableBlocks = 0;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = getSdcard2Path();
            File pathFile = new File(path);
            if(pathFile.exists()) {
                StatFs stat = new StatFs(path);
                long blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();

                return availableBlocks * blockSize;
            }
            return availableBlocks;
        }
        return availableBlocks;
    }

    /**
     * Unlike the two checks above, this one ignores the external storage mount state.
     */
    public static long getEmmcAvailableSize() {
        long availableBlocks = 0;
        String path = getEmmcPath();
        File pathFile = new File(path);
        if(!pathFile.exists()) {
            return availableBlocks;
        }

        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdcard2Path() {
        return "/mnt/sdcard2";
    }

    public static String getEmmcPath() {
        return "/mnt/emmc";
    }

    public static String getFileName(String path) {
        // Text after the last '/', or the whole string when it has none; null stays null.
        return path == null ? null : path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Tries locations in a fixed order and takes the first with strictly more than size bytes
     * free, falling back to the app's private files directory, which is returned without a space
     * check.
     */
    public static String getBestStoragePath(long size) {
        if(getExternalAvailableSize() > size) {
            return getExternalStorageRoot();
        }
        if(getSdcard2AvailableSize() > size) {
            return getSdcard2Path();
        }
        if(getEmmcAvailableSize() > size) {
            return getEmmcPath();
        }

        return DebugUtils.getApplication().getFilesDir().getAbsolutePath();
    }

    public static String getAppCachePath() {
        return DebugUtils.getApplication().getCacheDir().getAbsolutePath();
    }

    /**
     * Returns null below 1024 bytes; otherwise one decimal with a unit letter, so 1536 gives
     * "1.5K". String.format uses the default locale, so the decimal mark may be a comma.
     */
    public static String formatSize(long size) {
        String formattedSize = null;
        if(size >= kilobyte) {
            if(size < megabyte) {
                formattedSize = String.format("%.1f", size / kilobyte) + "K";
            } else if(size < gigabyte) {
                formattedSize = String.format("%.1f", size / megabyte) + "M";
            } else {
                formattedSize = String.format("%.1f", size / gigabyte) + "G";
            }
        }
        return formattedSize;
    }

    /**
     * Adds the lengths of direct children only, without descending into subdirectories; null, a
     * plain file or an unlistable directory give 0.
     */
    public static long getDirectorySize(File directory) {
        long directorySize = 0;

        if(directory != null && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if(files != null && files.length > 0) {
                for(File file : files) {
                    directorySize += file.length();
                }
            }
        }
        return directorySize;
    }
}
