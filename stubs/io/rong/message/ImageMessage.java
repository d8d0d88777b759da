// Stands in for RongCloud's IM SDK (io.rong.message): an image message (thumbnail and image addresses).
// It travels as JSON: the byte[] constructor reads the keys that encode() writes.
package io.rong.message;

import android.net.Uri;
import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {
    private String content;
    private String imageUri;
    private String extra;

    public ImageMessage(byte[] bytes) {
        try {
            JSONObject json = new JSONObject(new String(bytes, Charset.forName("UTF-8")));
            content = json.optString("content", null);
            imageUri = json.optString("imageUri", null);
            extra = json.optString("extra", null);
        } catch (JSONException e) {
            Log.e("ImageMessage", "decode: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("imageUri", imageUri);
            json.put("extra", extra);
        } catch (JSONException e) {
            Log.e("ImageMessage", "encode: " + e.getMessage());
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    private ImageMessage() {
    }

    /** A picture taken or picked on this device; the local file is its address until it is uploaded. */
    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.content = thumbUri == null ? null : thumbUri.toString();
        message.imageUri = localUri == null ? null : localUri.toString();
        return message;
    }
}
