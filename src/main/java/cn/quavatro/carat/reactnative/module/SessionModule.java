/*
 * Answers JavaScript queries about the session through a callback. It returns the server URL from
 * ChannelConfig, fixed safe-area insets, and the app config from ConfigManager, converted with
 * Gson, org.json and ReactDataConverter.
 */
package cn.quavatro.carat.reactnative.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.manager.ConfigManager;
import cn.quavatro.carat.reactnative.converter.ReactDataConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionModule {
    public void getServerUrl(Callback cb) {
        cb.invoke(ChannelConfig.SERVER_URL);
    }

    public void getSafeAreaInsets(Callback cb) {
        WritableMap map = Arguments.createMap();
        // Every inset is fixed at 0 on all four sides.
        map.putInt("left", 0);
        map.putInt("bottom", 0);
        map.putInt("right", 0);
        map.putInt("top", 0);
        cb.invoke(map);
    }

    public void getAppConfig(Callback cb) {
        // When no config is loaded, or conversion fails, the callback is never invoked and JS gets
        // no reply.
        if(ConfigManager.getInstance().getConfig() != null) {
            try {
                String json = new Gson().toJson(ConfigManager.getInstance().getConfig());
                cb.invoke(ReactDataConverter.toWritableMap(new JSONObject(json)));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
