/*
 * Converts data crossing the React Native bridge in three directions: ReadableMap/ReadableArray to
 * HashMap/ArrayList, ReadableMap/ReadableArray to JSONObject/JSONArray, and JSONObject/JSONArray
 * to WritableMap/WritableArray. Each direction is a map converter and an array converter that call
 * each other for nested values, so a tree of any depth is walked once, depth first. Bridge numbers
 * arrive as doubles and become int whenever the value is whole and fits in an int. Empty maps in
 * every direction, and empty JSON arrays, convert to null rather than to empty containers.
 */
package cn.quavatro.carat.reactnative.converter;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactDataConverter {
    /**
     * Private so the class cannot be instantiated from outside; every member is static.
     */
    private ReactDataConverter() {
    }

    /**
     * 将ReadableMap转换为HashMap.
     */
    public static Map<String, Object> toMap(@Nullable ReadableMap readableMap) {
        // A null map yields null, and an empty map also yields null below, so callers cannot tell
        // the two apart and must null-check the result.
        if (null == readableMap) {
            return null;
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        if (!iterator.hasNextKey()) {
            return null;
        }
        // Each value is converted through getValue, which recurses back into toMap or toList for
        // nested maps and arrays; being a HashMap, the result does not keep the bridge's key
        // order.
        HashMap<String, Object> result = new HashMap();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            result.put(key, getValue(readableMap, key));
        }

        return result;
    }

    /**
     * 从ReadableMap获取值.
     */
    public static Object getValue(@Nullable ReadableMap readableMap, String key) {
        if (null == readableMap) {
            return null;
        }

        // The type is asked for each key so that the value is read only with the getter that
        // matches it.
        ReadableType type = readableMap.getType(key);
        switch (type) {
            case Null:
                return null;
            case Boolean:
                return readableMap.getBoolean(key);
            case Number:
                // Can be int or double.
                double d = readableMap.getDouble(key);
                // Narrow to int only when the cast loses nothing: 3.0 becomes Integer 3, while 3.5
                // stays Double 3.5. A whole value outside int range, such as 3e10, casts to
                // Integer.MAX_VALUE, fails the comparison and stays a Double; NaN casts to 0 and
                // also stays a Double.
                if (d == (int) d) {
                    return (int) d;
                } else {
                    return d;
                }
            case String:
                return readableMap.getString(key);
            case Map:
                return toMap(readableMap.getMap(key));
            case Array:
                return toList(readableMap.getArray(key));
            // Reached only for a ReadableType not listed above; the exception propagates out
            // through toMap and toList as well.
            default:
                throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
        }
    }

    /**
     * 将ReadableArray转换为ArrayList.
     */
    public static List<Object> toList(@Nullable ReadableArray readableArray) {
        // Unlike toMap, an empty array is not turned into null: it returns an empty list, and only
        // a null array returns null.
        if (null == readableArray) {
            return null;
        }
        // Capacity is presized to the array length; each element is read by index with the getter
        // matching its reported type.
        ArrayList<Object> list = new ArrayList(readableArray.size());
        for (int i = 0; i < readableArray.size(); ++i) {
            ReadableType readableType = readableArray.getType(i);
            switch (readableType) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(readableArray.getBoolean(i));
                    break;
                // Same whole-number narrowing as getValue, so 2.0 is added as Integer 2.
                case Number:
                    // Can be int or double.
                    double d = readableArray.getDouble(i);
                    if (d == (int) d) {
                        list.add((int) d);
                    } else {
                        list.add(d);
                    }
                    break;
                case String:
                    list.add(readableArray.getString(i));
                    break;
                case Map:
                    // Nested maps go through toMap, so an empty nested map is added as a null
                    // element rather than an empty map.
                    list.add(toMap(readableArray.getMap(i)));
                    break;
                case Array:
                    list.add(toList(readableArray.getArray(i)));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with index: " + i + ".");
            }
        }
        return list;
    }

    // react native 与 native的映射

    /**
     * 将ReactNative的ReadableMap转JSONObject。
     */
    @Nullable
    public static JSONObject toJsonObject(ReadableMap readableMap) {
        // The object is created before the null and empty checks; on either of those paths it is
        // discarded and null is returned.
        JSONObject jsonObject = new JSONObject();

        if (readableMap == null) {
            return null;
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        if (!iterator.hasNextKey()) {
            return null;
        }

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            try {
                // There is no default branch, so a type not listed leaves the key out without
                // error, unlike getValue, which throws.
                switch (type) {
                    case Null:
                        // On Android, JSONObject.put with a null value removes the mapping, so a
                        // Null entry is left out of the result rather than stored as
                        // JSONObject.NULL.
                        jsonObject.put(key, null);
                        break;
                    case Boolean:
                        jsonObject.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        double d = readableMap.getDouble(key);
                        if (d == (int) d) {
                            jsonObject.put(key, (int) d);
                        } else {
                            jsonObject.put(key, d);
                        }
                        break;
                    case String:
                        jsonObject.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        // Nested maps recurse here; an empty nested map returns null, which put
                        // then treats like the Null case and leaves out.
                        jsonObject.put(key, toJsonObject(readableMap.getMap(key)));
                        break;
                    case Array:
                        // A JSONException from any branch, for instance put rejecting a NaN or
                        // infinite double, is caught below and drops only the current key; the
                        // remaining keys are still converted.
                        jsonObject.put(key, toJsonArray(readableMap.getArray(key)));
                        break;
                }
            } catch (JSONException exp) {
            }
        }
        return jsonObject;
    }

    /**
     * 将ReactNative的ReadableArray转JSONArray。
     */
    private static JSONArray toJsonArray(ReadableArray readableArray) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        // readableArray must be non-null, since this helper has no null check; an empty array
        // yields an empty JSONArray, not null.
        for (int i = 0; i < readableArray.size(); ++i) {
            switch (readableArray.getType(i)) {
                case Null:
                    // JSONObject.NULL is stored explicitly so the array keeps its length and
                    // element positions, unlike the map side, where a null value removes the key.
                    jsonArray.put(JSONObject.NULL);
                    break;
                case Boolean:
                    jsonArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Can be int or double.
                    double d = readableArray.getDouble(i);
                    if (d == (int) d) {
                        jsonArray.put((int) d);
                    } else {
                        jsonArray.put(d);
                    }
                    break;
                case String:
                    jsonArray.put(readableArray.getString(i));
                    break;
                case Map:
                    // An empty nested map converts to null before it is put, so it does not become
                    // an empty object.
                    jsonArray.put(toJsonObject(readableArray.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(toJsonArray(readableArray.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }

    /**
     * 将JSONObject转为WritableMap。
     */
    @Nullable
    public static WritableMap toWritableMap(JSONObject jsonObject) {
        // Built before the null and empty checks, so those paths discard it and return null.
        WritableMap writableMap = new WritableNativeMap();

        if (jsonObject == null) {
            return null;
        }

        Iterator<String> iterator = jsonObject.keys();
        if (!iterator.hasNext()) {
            return null;
        }

        while (iterator.hasNext()) {
            String key = iterator.next();
            // get sits inside the try, so a JSONException for one key skips only that key and the
            // loop continues with the next.
            try {
                Object object = jsonObject.get(key);
                // JSONObject.NULL is the org.json sentinel for an explicit null, so both it and a
                // plain null become a bridge null.
                if (object == null || object == JSONObject.NULL) {
                    writableMap.putNull(key);
                } else {
                    if (object instanceof Boolean) {
                        writableMap.putBoolean(key, (Boolean) object);
                    } else if (object instanceof Integer) {
                        // Types are tested as Integer, then Double, then Long. A Long is widened
                        // to double, which is exact only up to 2^53 in magnitude. A value matching
                        // none of the branches, such as a Float, gets no entry in the map.
                        writableMap.putInt(key, (Integer) object);
                    } else if (object instanceof Double) {
                        writableMap.putDouble(key, (Double) object);
                    } else if (object instanceof Long) {
                        writableMap.putDouble(key, (Long) object);
                    } else if (object instanceof String) {
                        writableMap.putString(key, (String) object);
                    } else if (object instanceof JSONObject) {
                        // Nested objects recurse; an empty nested JSONObject returns null, so the
                        // key is written as a null map.
                        writableMap.putMap(key, toWritableMap((JSONObject) object));
                    } else if (object instanceof JSONArray) {
                        writableMap.putArray(key, toWritableArray((JSONArray) object));
                    }
                }
            } catch (JSONException exp) {
            }
        }
        return writableMap;
    }

    /**
     * 将JSONArray转为WritableArray
     */
    @Nullable
    public static WritableArray toWritableArray(JSONArray jsonArray) {
        WritableArray writableArray = new WritableNativeArray();

        // Unlike toWritableMap, emptiness is tested with length(), so zero elements give null, and
        // the array created above is discarded.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Object object = jsonArray.get(i);
                // Each supported element produces one push, so positions are kept. An element of
                // an unlisted type, or one whose get throws, is skipped, and every later element
                // moves down by one index.
                if (object == null || object == JSONObject.NULL) {
                    writableArray.pushNull();
                } else {
                    if (object instanceof Boolean) {
                        writableArray.pushBoolean((Boolean) object);
                    } else if (object instanceof Integer) {
                        writableArray.pushInt((Integer) object);
                    } else if (object instanceof Double) {
                        writableArray.pushDouble((Double) object);
                    } else if (object instanceof Long) {
                        writableArray.pushDouble((Long) object);
                    } else if (object instanceof String) {
                        writableArray.pushString((String) object);
                    } else if (object instanceof JSONObject) {
                        // Nested values recurse into toWritableMap and toWritableArray, which
                        // return null for empty containers, and that null is what gets pushed.
                        writableArray.pushMap(toWritableMap((JSONObject) object));
                    } else if (object instanceof JSONArray) {
                        writableArray.pushArray(toWritableArray((JSONArray) object));
                    }
                }
            } catch (JSONException exp) {
            }
        }
        return writableArray;
    }
}
