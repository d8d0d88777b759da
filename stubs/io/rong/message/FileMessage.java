// Stands in for RongCloud's IM SDK (io.rong.message): a file message.
// It travels as JSON: the byte[] constructor reads the keys that encode() writes.
package io.rong.message;

import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class FileMessage extends MessageContent {
    private String name;
    private long size;
    private String type;
    private String fileUrl;
    private String extra;

    public FileMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            name = json.optString("name", null);
            size = json.optLong("size");
            type = json.optString("type", null);
            fileUrl = json.optString("fileUrl", null);
            extra = json.optString("extra", null);
        } catch (JSONException e) {
            Log.e("FileMessage", "decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("size", size);
            json.put("type", type);
            json.put("fileUrl", fileUrl);
            json.put("extra", extra);
        } catch (JSONException e) {
            Log.e("FileMessage", "encode: " + e.getMessage());
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }
}
