/*
 * Holds the API path prefix, the service-info path, and the production and test base URLs that
 * ChannelConfig chooses between.
 */
package cn.quavatro.carat.common.channel;

/**
 * api 常量
 */
public class ApiConstants {
    /**
     * API urls
     */
    public static final String API_PREFIX = "/api/v1";
    public static final String SERVICE_INFO_PATH = "/serviceinfo/info";
    public static final String PRODUCTION_URL = "https://service.app.example";
    public static final String TEST_URL = "http://testservice.app.example";

}
