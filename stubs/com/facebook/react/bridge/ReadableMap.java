// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a JS object as native code
// reads it. Numbers are JS numbers (doubles); getInt truncates.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
