// Stand-in for React Native's com.facebook.react.bridge.Callback: a JS function handed to a native
// method; invoking it passes the arguments back to JS (here, to whoever plays the JS side).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
