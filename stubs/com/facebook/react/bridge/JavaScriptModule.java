// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: the marker of interfaces
// whose calls go from native code to JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
