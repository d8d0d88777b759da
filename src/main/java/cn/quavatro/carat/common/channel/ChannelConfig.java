/*
 * Resolves build and distribution settings once, in static initializers that run in textual order
 * when the class loads. The first block reads the client version and the test-server flag from the
 * application's manifest meta-data, and switches SERVER_URL to the test address when that flag is
 * set. Later blocks build a default channel, then scan the installed APK for an entry under the
 * channel prefix and parse its semicolon-separated codes. They publish these codes, or the default
 * when the result is invalid, into CHANNEL_AD_CODE, CHANNEL_CODE and LICENCE_ID.
 */
package cn.quavatro.carat.common.channel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import cn.quavatro.carat.common.util.AppUtils;

import com.quavatro.ingkee.base.utils.DebugUtils;
import com.google.common.base.Preconditions;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 打包和环境配置相关
 */
public class ChannelConfig {

    /**
     * 是否是调试模式
     */
    public static final boolean DEBUG_MODE = DebugUtils.isDebug();

    /**
     * 服务器地址
     */
    public static String SERVER_URL = ApiConstants.PRODUCTION_URL;
    /**
     * 应用信息
     */
    public static final String APP_INFO = AppUtils.getAppInfo();
    /**
     * 客户端的版本号
     */
    public static final String DEFAULT_CLIENT_VERSION = "CA1.5.08_Android";

    /**
     * Set from the CARAT_CLIENT_VERSION meta-data in the static block below, and left empty when
     * reading it throws.
     */
    public static String CLIENT_VERSION;
    /**
     * 默认的licenceId
     */

    public static final String DEFAULT_LICENCE_ID = "0000000000000001";
    /**
     * 是否是测试环境
     */
    public static boolean IS_TEST_SERVER = false;

    public static final String RESERVED_H = "";
    public static final String RESERVED_I = "";
    public static final String RESERVED_J = "";
    public static final String RESERVED_M = "";

    public static final String RESERVED_L = "";
    public static final String RESERVED_F = "";
    public static final String RESERVED_N = "";
    public static final String RESERVED_O = "";
    public static final String RESERVED_U = "";
    public static final String RESERVED_S = "";
    public static final String RESERVED_T = "";
    public static final String RESERVED_Q = "";
    public static final String RESERVED_R = "";
    public static final String RESERVED_P = "";
    public static final String RESERVED_V = "";

    static {
        catchThrow:
        {

            String clientVersion = "";
            boolean isTestServer = false;
            try {
                // A missing meta-data bundle makes the next line throw, and the catch handles that
                // like any other failure.
                ApplicationInfo applicationInfo = DebugUtils.getPackageManager().getApplicationInfo(DebugUtils.getPackageName(), PackageManager.GET_META_DATA);
                clientVersion = applicationInfo.metaData.getString("CARAT_CLIENT_VERSION");
                isTestServer = applicationInfo.metaData.getBoolean("IS_TEST_SERVER");
                if (DEBUG_MODE) {
                    Logger.info("客户端版本号: %s, 是否是测试环境: %s", clientVersion, isTestServer);
                }
            } catch (Exception e) {
                if (DEBUG_MODE) {
                    // The finally block still runs before this propagates, and a throw from a
                    // static initializer makes the class load fail.
                    throw new RuntimeException("impossible", e);
                }
            } finally {
                // Assigned in finally so that a failed read still leaves CLIENT_VERSION empty and
                // IS_TEST_SERVER false, which keeps the production URL.
                CLIENT_VERSION = clientVersion;
                IS_TEST_SERVER = isTestServer;
                if (IS_TEST_SERVER) {
                    SERVER_URL = ApiConstants.TEST_URL;
                }
            }

            if (DEBUG_MODE) {
            }

        }
    }

    /**
     * Evaluates to false whatever DEBUG_MODE is, so every check guarded by it is skipped.
     */
    private static final boolean ENABLE_ASSERTS = false && DEBUG_MODE;


    /**
     * 渠道信息
     */
    @VisibleForTesting
    static final class ChannelInfo {

        private static final String CHANNEL_PREFIX = "META-INF/channel_";

        /**
         * 执照号
         */
        String licenceId;
        /**
         * 渠道编码
         */
        String channelCode;
        /**
         * AD渠道编码
         */
        String adCode;

        /**
         * The argument order differs from the order of the fields in the APK entry; parse maps
         * each field explicitly.
         */
        ChannelInfo(String licenceId, String adCode, String channelCode) {
            this.licenceId = licenceId;
            this.adCode = adCode;
            this.channelCode = channelCode;
        }

        @Override
        public String toString() {
            return "ChannelInfo{" +
                    "licenceId='" + licenceId + '\'' +
                    ", adCode='" + adCode + '\'' +
                    ", channelCode='" + channelCode + '\'' +
                    '}';
        }

        /**
         * 渠道信息是否有效?
         */
        static boolean isValid(ChannelInfo channelInfo) {
            // The info is invalid if it is null or if any of its three fields is empty.
            return channelInfo != null
                    && !StringUtils.isEmpty(channelInfo.licenceId)
                    && !StringUtils.isEmpty(channelInfo.adCode)
                    && !StringUtils.isEmpty(channelInfo.channelCode);
        }

        static ChannelInfo parse(String channelString) {
            if (!StringUtils.isEmpty(channelString)) {// channelString 是具有特定前缀
                // Strips the prefix; for example, META-INF/channel_Carat_1;TG1;L9 becomes
                // Carat_1;TG1;L9.
                channelString = channelString.substring(CHANNEL_PREFIX.length(), channelString.length());
            }
            // An empty input splits into one element, so parse returns null and the caller falls
            // back to the default.
            String[] splitValues = channelString.split(";");
            ChannelInfo channelInfo = null;
            // The fields come in the order adCode, channelCode, licenceId. Parts beyond the third
            // are ignored, and fewer than three parts give null.
            if (splitValues.length >= 3) {
                String adCode = splitValues[0];
                String channelCode = splitValues[1];
                String licenceId = splitValues[2];
                channelInfo = new ChannelInfo(licenceId, adCode, channelCode);
            }
            return channelInfo;
        }

        /**
         * 通过查找指定前缀的文件的方式, 来读取apk中的渠道信息
         */
        @NonNull
        @VisibleForTesting
        static String findChannelName(String sourcePath) {
            ZipFile zipFile = null;
            String channelName = "";
            try {
                zipFile = new ZipFile(sourcePath);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry != null) {
                        String entryName = entry.getName();
                        // The first matching entry in zip order wins.
                        if (entryName.startsWith(CHANNEL_PREFIX)) {
                            channelName = entryName;
                            break;
                        }
                    }
                }

            } catch (IOException e) {
                // On failure the empty name is returned, which parse turns into null.
                e.printStackTrace();
                if (ENABLE_ASSERTS) {
                    throw new RuntimeException("impossible", e);
                }
            } finally {
                // Closed in finally so the zip handle is released on both success and failure.
                closeZipFile(zipFile);
            }
            return channelName;
        }

        private static void closeZipFile(ZipFile zipFile) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Logger.error(e, "关闭ZipFile发生异常");
                }
            }
        }
    }


    public static String CHANNEL_AD_CODE;
    public static String CHANNEL_CODE;
    public static String LICENCE_ID;

    /**
     * Fallback channel; it must be assigned before the next static block, which relies on
     * initializers running in textual order.
     */
    private static final ChannelInfo DEFAULT_CHANNEL;

    static {
        DEFAULT_CHANNEL = new ChannelInfo("YOUR_LICENCE_ID", "Carat_43899", "TG43899");
        if (DEBUG_MODE) {
            // Checked only in debug builds; a failed check throws and aborts class loading.
            Preconditions.checkState(ChannelInfo.isValid(DEFAULT_CHANNEL));
        }

    }

    /**
     * 渠道信息
     */
    static {
        ChannelInfo channelInfo = DEFAULT_CHANNEL;
        try {
            // There is no catch here: if reading throws, finally still publishes the default
            // channel before the exception leaves the initializer.
            ChannelInfo apkChannelInfo = readChannelFromApk();
            Logger.debug("从apk中读取到渠道信息 info: %s", apkChannelInfo);
            if (ENABLE_ASSERTS) Preconditions.checkState(ChannelInfo.isValid(apkChannelInfo));
            // A null or incomplete APK channel keeps the default.
            if (ChannelInfo.isValid(apkChannelInfo)) {// 非法的渠道信息回退到默认渠道
                channelInfo = apkChannelInfo;
            }
        } finally {
            if (ENABLE_ASSERTS) Preconditions.checkState(channelInfo != DEFAULT_CHANNEL);
            Logger.info("最终的渠道信息 info: %s", channelInfo);

            CHANNEL_AD_CODE = channelInfo.adCode;
            CHANNEL_CODE = channelInfo.channelCode;
            LICENCE_ID = channelInfo.licenceId;
        }

    }

    /**
     * apk的渠道信息
     */
    @Nullable
    private static ChannelInfo readChannelFromApk() {
        // Path of the installed APK, which findChannelName opens as a zip.
        String sourcePath = DebugUtils.getApplicationInfo().sourceDir;
        Logger.debug("从apk: %s", sourcePath);
        // 获取渠道标识
        String channelString = ChannelInfo.findChannelName(sourcePath);

        if (ENABLE_ASSERTS) {
            Preconditions.checkState(!StringUtils.isEmpty(channelString));
            Preconditions.checkState(channelString.split(";").length >= 3);
        }
        Logger.debug("channelInfo: %s", channelString);
        return ChannelInfo.parse(channelString);
    }
}
