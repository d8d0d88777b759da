// Stand-in for React Native's com.facebook.react.modules.core.DefaultHardwareBackBtnHandler: what
// runs when JS does not take a back press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
