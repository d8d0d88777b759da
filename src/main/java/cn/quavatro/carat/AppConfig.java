/*
 * Fixed build constants: a debug flag that is off, the application id, release build type, flavor,
 * and version code and name.
 */
package cn.quavatro.carat;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.quavatro.carat";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caratPublicServer";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.5.8";
}
