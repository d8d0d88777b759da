// Stands in for RongCloud's IM SDK (io.rong.message): a location message.
// It travels as JSON: the byte[] constructor reads the keys that encode() writes.
package io.rong.message;

import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class LocationMessage extends MessageContent {
    private double latitude;
    private double longitude;
    private String poi;
    private String content;
    private String extra;

    public LocationMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            latitude = json.optDouble("latitude");
            longitude = json.optDouble("longitude");
            poi = json.optString("poi", null);
            content = json.optString("content", null);
            extra = json.optString("extra", null);
        } catch (JSONException e) {
            Log.e("LocationMessage", "decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("poi", poi);
            json.put("content", content);
            json.put("extra", extra);
        } catch (JSONException e) {
            Log.e("LocationMessage", "encode: " + e.getMessage());
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }
}
