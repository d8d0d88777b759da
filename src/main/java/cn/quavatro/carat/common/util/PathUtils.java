/*
 * Builds the app's storage directory paths once, when the class is first loaded, and creates them
 * on request. The base is a "Carat" folder under the root chosen by StorageUtils; the image and
 * record folders sit inside it, and every path ends with a separator so callers can append file
 * names directly.
 */
package cn.quavatro.carat.common.util;

import java.io.File;

public final class PathUtils {

    /**
     * Declaration order matters: the two later fields read baseDir through getBaseDir, which would
     * still be null, and be appended as "null", if they were initialized first.
     */
    private static final String baseDir = buildBaseDir();
    private static final String imageDir = buildImageDir();
    private static final String recordDir = buildRecordDir();

    public static String getBaseDir() {
        return baseDir;
    }

    public static void createDirs() {
        ensureDir(baseDir);
        ensureDir(imageDir);
        ensureDir(recordDir);
    }

    private static String buildBaseDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(getStorageRoot())
                .append(File.separator)
                .append("Carat")
                .append(File.separator);

        return builder.toString();
    }

    private static String buildImageDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseDir())
                .append("image").append(File.separator);

        return builder.toString();
    }

    private static String buildRecordDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseDir())
                .append("record").append(File.separator);

        return builder.toString();
    }

    public static void ensureDir(String pathname) {
        File file = new File(pathname);
        if(file != null && !file.exists()) {
            file.mkdirs();
        }
    }

    public static String getImageDir() {
        return imageDir;
    }

    public static String getRecordDir() {
        return recordDir;
    }

    /**
     * Takes the first location with more than one byte free, so almost any mounted storage
     * qualifies.
     */
    public static String getStorageRoot() {
        return StorageUtils.getBestStoragePath(1);
    }
}
