/*
 * Static wrapper that sends a named custom event with JSON properties to the shared GrowingIO
 * instance.
 */
package cn.quavatro.carat.common.manager;

import com.growingio.android.sdk.collection.GrowingIO;

import org.json.JSONObject;

/**
 * 统计
 */
public class StatisticsTracker {

    /**
     * 上报自定义事件，valueJson为空时不上报
     * @param eventName  字符串类型，自定义事件名称
     * @param valueJson  JSONObject字典类型，自定义事件包含的属性由key－value(键 - 值)对的字典定义
     */
    public final static void track(String eventName, JSONObject valueJson) {
        if (valueJson != null) {
            GrowingIO.getInstance().track(eventName, valueJson);
        }
    }


}
