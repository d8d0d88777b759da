// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize): takes the platform app keys, which
// nothing here uses (no platform is reached).
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
