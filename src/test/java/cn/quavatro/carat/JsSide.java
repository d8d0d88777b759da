package cn.quavatro.carat;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.reactnative.ReactNativeActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the JS side of the React Native bridge for ReactNativeActivity (no JS engine runs here):
 * calls a native module's @ReactMethod by name with JSON arguments converted as the bridge converts
 * them (objects to ReadableMap, arrays to ReadableArray, numbers to the parameter's number type),
 * hands a recording Callback for each Callback parameter, and collects what the callbacks received
 * and the events emitted to JS meanwhile. Not a test: used by CaratStart and the tests.
 */
public class JsSide {

    /** A Callback that records each invocation's arguments. */
    public static class RecordingCallback implements Callback {
        public final String label;
        public final List<Object[]> invocations = new ArrayList<>();

        RecordingCallback(String label) {
            this.label = label;
        }

        @Override
        public synchronized void invoke(Object... args) {
            invocations.add(args);
        }

        public synchronized boolean invoked() {
            return !invocations.isEmpty();
        }

        /** The arguments of the first invocation; fails when the callback was not invoked. */
        public synchronized Object[] args() {
            if (invocations.isEmpty()) {
                throw new AssertionError(label + " was not invoked");
            }
            return invocations.get(0);
        }
    }

    /** What one step gave back to JS: the callbacks it was handed and the events emitted. */
    public static class Result {
        public final List<RecordingCallback> callbacks = new ArrayList<>();
        public final List<ReactContext.JSCall> events = new ArrayList<>();

        public RecordingCallback callback(int index) {
            return callbacks.get(index);
        }

        /** The data of the first event of that name, or null. */
        public Object event(String name) {
            for (ReactContext.JSCall call : events) {
                if (name.equals(call.args[0])) {
                    return call.args.length > 1 ? call.args[1] : null;
                }
            }
            return null;
        }

        public boolean emitted(String name) {
            for (ReactContext.JSCall call : events) {
                if (name.equals(call.args[0])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (RecordingCallback callback : callbacks) {
                synchronized (callback) {
                    if (callback.invocations.isEmpty()) {
                        sb.append(callback.label).append(": not called\n");
                    }
                    for (Object[] args : callback.invocations) {
                        sb.append(callback.label).append(" <- ").append(json(args)).append('\n');
                    }
                }
            }
            for (ReactContext.JSCall call : events) {
                sb.append("event ").append(call).append('\n');
            }
            return sb.toString();
        }
    }

    private final ReactNativeActivity activity;
    private int eventsSeen;
    private final Map<String, Object[]> rendered = new HashMap<>();

    public JsSide(ReactNativeActivity activity) {
        this.activity = activity;
    }

    public ReactInstanceManager instanceManager() {
        return activity.reactRootView.getReactInstanceManager();
    }

    public ReactContext context() {
        return instanceManager().getCurrentReactContext();
    }

    public NativeModule module(String name) {
        for (NativeModule module : context().getNativeModules()) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalArgumentException("no native module " + name);
    }

    /** As call(target, json, waitMillis), waiting up to 5 s for a callback when the method takes one. */
    public Result call(String target, String jsonArgs) {
        return call(target, jsonArgs, 5000);
    }

    /**
     * Calls "Module.method" with the JSON array jsonArgs, which gives the values of the
     * non-Callback parameters in order; "${host}" in it stands for the server host that JS gets
     * from getServerHost and builds its urls on. Then runs the main looper and, when the method takes
     * callbacks, waits up to waitMillis until one of them is invoked.
     */
    public Result call(String target, String jsonArgs, long waitMillis) {
        int dot = target.lastIndexOf('.');
        NativeModule module = module(target.substring(0, dot));
        Method method = reactMethod(module, target.substring(dot + 1));
        JsonArray json = jsonArgs == null || jsonArgs.trim().isEmpty() ? new JsonArray()
                : JsonParser.parseString(jsonArgs.replace("${host}", ChannelConfig.SERVER_URL)).getAsJsonArray();
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        Result result = new Result();
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                RecordingCallback callback = new RecordingCallback("callback " + result.callbacks.size()
                        + " of " + method.getName());
                result.callbacks.add(callback);
                args[i] = callback;
            } else {
                JsonElement value = next < json.size() ? json.get(next) : null;
                next++;
                args[i] = fromJson(value, types[i]);
            }
        }
        try {
            method.setAccessible(true);
            method.invoke(module, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(target + " threw", e.getCause() != null ? e.getCause() : e);
        }
        waitFor(result, result.callbacks.isEmpty() ? 0 : waitMillis);
        return result;
    }

    /** Runs the main looper until a callback of result is invoked or waitMillis pass; then collects the new events. */
    public void waitFor(Result result, long waitMillis) {
        long deadline = System.currentTimeMillis() + waitMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean any = false;
            for (RecordingCallback callback : result.callbacks) {
                any |= callback.invoked();
            }
            if (any || System.currentTimeMillis() >= deadline) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        result.events.addAll(newEvents());
    }

    /** The events emitted to JS since the last step. */
    public List<ReactContext.JSCall> newEvents() {
        List<ReactContext.JSCall> all = context().getJSCalls();
        List<ReactContext.JSCall> events = new ArrayList<>(all.subList(eventsSeen, all.size()));
        eventsSeen = all.size();
        return events;
    }

    /** The module's constants as JS reads them. */
    public Map<String, Object> constants(String moduleName) {
        NativeModule module = module(moduleName);
        return ((com.facebook.react.bridge.BaseJavaModule) module).getConstants();
    }

    /**
     * Renders the native view of the view manager named managerName into the React root view, as
     * JS does, and gives it the props of the JSON object jsonProps.
     */
    public View render(String managerName, String jsonProps) {
        ReactApplicationContext reactContext = (ReactApplicationContext) context();
        for (ViewManager manager : instanceManager().getOrCreateViewManagers(reactContext)) {
            if (manager.getName().equals(managerName)) {
                View view = manager.createView(new ThemedReactContext(reactContext, activity));
                activity.reactRootView.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                manager.updateProperties(view, toMap(JsonParser.parseString(jsonProps).getAsJsonObject()));
                shadowOf(Looper.getMainLooper()).idle();
                rendered.put(managerName, new Object[]{manager, view});
                return view;
            }
        }
        throw new IllegalArgumentException("no view manager " + managerName);
    }

    /** The view last rendered by the view manager named managerName, or null. */
    public View rendered(String managerName) {
        Object[] managerAndView = rendered.get(managerName);
        return managerAndView == null ? null : (View) managerAndView[1];
    }

    /** Removes the view last rendered by the view manager named managerName, as JS does. */
    public void drop(String managerName) {
        Object[] managerAndView = rendered.remove(managerName);
        if (managerAndView == null) {
            throw new IllegalArgumentException("no view of " + managerName + " is rendered");
        }
        View view = (View) managerAndView[1];
        ((ViewManager) managerAndView[0]).onDropViewInstance(view);
        activity.reactRootView.removeView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Class<?> c = module.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + name + " in " + module.getName());
    }

    private static Object fromJson(JsonElement value, Class<?> type) {
        boolean isNull = value == null || value.isJsonNull();
        if (type == int.class || type == Integer.class) {
            return isNull ? (type == int.class ? 0 : null) : (int) value.getAsDouble();
        } else if (type == double.class || type == Double.class) {
            return isNull ? (type == double.class ? 0d : null) : value.getAsDouble();
        } else if (type == float.class || type == Float.class) {
            return isNull ? (type == float.class ? 0f : null) : (float) value.getAsDouble();
        } else if (type == boolean.class || type == Boolean.class) {
            return isNull ? (type == boolean.class ? false : null) : value.getAsBoolean();
        } else if (type == String.class) {
            return isNull ? null : value.getAsString();
        } else if (type == ReadableMap.class) {
            return isNull ? null : toMap(value.getAsJsonObject());
        } else if (type == ReadableArray.class) {
            return isNull ? null : toArray(value.getAsJsonArray());
        }
        throw new IllegalArgumentException("cannot pass JSON to a " + type.getName() + " parameter");
    }

    /** A JSON object as the bridge hands it to native code. */
    public static WritableMap toMap(JsonObject object) {
        WritableMap map = new WritableNativeMap();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            String key = entry.getKey();
            if (value.isJsonNull()) {
                map.putNull(key);
            } else if (value.isJsonObject()) {
                map.putMap(key, toMap(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                map.putArray(key, toArray(value.getAsJsonArray()));
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                map.putBoolean(key, value.getAsBoolean());
            } else if (value.getAsJsonPrimitive().isNumber()) {
                map.putDouble(key, value.getAsDouble());
            } else {
                map.putString(key, value.getAsString());
            }
        }
        return map;
    }

    /** A JSON array as the bridge hands it to native code. */
    public static WritableArray toArray(JsonArray array) {
        WritableArray result = new WritableNativeArray();
        for (JsonElement value : array) {
            if (value.isJsonNull()) {
                result.pushNull();
            } else if (value.isJsonObject()) {
                result.pushMap(toMap(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                result.pushArray(toArray(value.getAsJsonArray()));
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                result.pushBoolean(value.getAsBoolean());
            } else if (value.getAsJsonPrimitive().isNumber()) {
                result.pushDouble(value.getAsDouble());
            } else {
                result.pushString(value.getAsString());
            }
        }
        return result;
    }

    /** Bridge values (strings, numbers, booleans, maps, arrays) as JSON. */
    public static String json(Object value) {
        if (value instanceof Object[]) {
            StringBuilder sb = new StringBuilder("[");
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++) {
                sb.append(i > 0 ? "," : "").append(json(values[i]));
            }
            return sb.append(']').toString();
        } else if (value instanceof ReadableMap || value instanceof ReadableArray || value instanceof Number
                || value instanceof Boolean || value == null) {
            return String.valueOf(value);
        } else if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(entry.getKey())))
                        .append(':').append(json(entry.getValue()));
            }
            return sb.append('}').toString();
        }
        return new com.google.gson.JsonPrimitive(String.valueOf(value)).toString();
    }
}
