// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes the native view that
// JS renders under the manager's name (createView, for each element JS renders) and lets it go
// (onDropViewInstance, when JS removes it).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;

public abstract class ViewManager<T extends View> extends BaseJavaModule {

    public final T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public void onDropViewInstance(T view) {
    }
}
