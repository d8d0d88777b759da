// Stand-in for Alipay's EnvUtils (com.alipay.sdk.app): chooses the Alipay environment (sandbox) that
// PayTask pays in.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        SANDBOX
    }

    private static EnvEnum env;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
