// Stands in for RongCloud's IM SDK (io.rong.message): a stored command notification.
// It travels as JSON: the byte[] constructor reads the keys that encode() writes.
package io.rong.message;

import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CmdNtf", flag = MessageTag.ISPERSISTED)
public class CommandNotificationMessage extends MessageContent {
    private String name;
    private String data;

    public CommandNotificationMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            name = json.optString("name", null);
            data = json.optString("data", null);
        } catch (JSONException e) {
            Log.e("CommandNotificationMessage", "decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("data", data);
        } catch (JSONException e) {
            Log.e("CommandNotificationMessage", "encode: " + e.getMessage());
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }
}
