// Stand-in for React Native's com.facebook.react.bridge.BaseJavaModule: the base of native modules
// and view managers; getConstants gives the values JS reads as the module's constants.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    public Map<String, Object> getConstants() {
        return null;
    }
}
