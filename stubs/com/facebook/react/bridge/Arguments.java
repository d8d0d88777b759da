// Stand-in for React Native's com.facebook.react.bridge.Arguments: makes the maps and arrays handed
// to JS (plain Java collections here, see WritableNativeMap).
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Copies a list of strings, numbers, booleans, nulls, maps and lists into a bridge array. */
    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray array = new WritableNativeArray();
        if (objects == null) {
            return array;
        }
        for (Object item : objects) {
            if (item == null) {
                array.pushNull();
            } else if (item instanceof Boolean) {
                array.pushBoolean((Boolean) item);
            } else if (item instanceof Number) {
                array.pushDouble(((Number) item).doubleValue());
            } else if (item instanceof String) {
                array.pushString((String) item);
            } else if (item instanceof WritableMap) {
                array.pushMap((WritableMap) item);
            } else if (item instanceof WritableArray) {
                array.pushArray((WritableArray) item);
            } else if (item instanceof Map) {
                array.pushMap(makeNativeMap((Map<String, Object>) item));
            } else if (item instanceof List) {
                array.pushArray(makeNativeArray((List) item));
            } else {
                throw new IllegalArgumentException("Could not convert " + item.getClass());
            }
        }
        return array;
    }

    private static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            Object item = entry.getValue();
            WritableNativeArray one = makeNativeArray(java.util.Collections.singletonList(item));
            String key = entry.getKey();
            switch (one.getType(0)) {
                case Null:
                    map.putNull(key);
                    break;
                case Boolean:
                    map.putBoolean(key, one.getBoolean(0));
                    break;
                case Number:
                    map.putDouble(key, one.getDouble(0));
                    break;
                case String:
                    map.putString(key, one.getString(0));
                    break;
                case Map:
                    map.putMap(key, (WritableMap) one.getMap(0));
                    break;
                default:
                    map.putArray(key, (WritableArray) one.getArray(0));
                    break;
            }
        }
        return map;
    }
}
