package cn.quavatro.carat.common.constant;

/**
 * 应用程序key存放类
 */
public class AppCredentials {
    /**
     * 应用id
     */
    public static final String appId = "YOUR_APP_ID";
    /**
     * 应用密钥
     */
    public static final String appSecret = "YOUR_APP_SECRET";
}
