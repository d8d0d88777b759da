// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes the native view that
// JS renders under the manager's name (createView, for each element JS renders), sets the props JS
// gives it (updateProperties: each @ReactProp setter of a prop present, string props only, then
// onAfterUpdateTransaction) and lets it go (onDropViewInstance, when JS removes it).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> extends BaseJavaModule {

    public final T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public final void updateProperties(T view, ReadableMap props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.hasKey(prop.name())) {
                try {
                    method.invoke(this, view, props.getString(prop.name()));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException("prop " + prop.name() + " of " + getName(), e);
                }
            }
        }
        onAfterUpdateTransaction(view);
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }
}
