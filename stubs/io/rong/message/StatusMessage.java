// Stands in for RongCloud's IM SDK (io.rong.message): a status message (typing and the like), neither stored nor counted.
// It travels as JSON: the byte[] constructor reads the keys that encode() writes.
package io.rong.message;

import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:StatusMsg", flag = MessageTag.NONE)
public class StatusMessage extends MessageContent {
    private String content;
    private String extra;

    public StatusMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            content = json.optString("content", null);
            extra = json.optString("extra", null);
        } catch (JSONException e) {
            Log.e("StatusMessage", "decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("extra", extra);
        } catch (JSONException e) {
            Log.e("StatusMessage", "encode: " + e.getMessage());
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }
}
