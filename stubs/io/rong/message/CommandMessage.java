// Stands in for RongCloud's IM SDK (io.rong.message): a command message, neither stored nor counted.
// It travels as JSON: the byte[] constructor reads the keys that encode() writes.
package io.rong.message;

import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends MessageContent {
    private String name;
    private String data;

    public CommandMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            name = json.optString("name", null);
            data = json.optString("data", null);
        } catch (JSONException e) {
            Log.e("CommandMessage", "decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("data", data);
        } catch (JSONException e) {
            Log.e("CommandMessage", "encode: " + e.getMessage());
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }
}
