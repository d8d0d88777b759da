// Stands in for RongCloud's IM SDK (io.rong.message): an image message (see JsonContent).
package io.rong.message;

import android.net.Uri;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:Image", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends JsonContent {

    public ImageMessage(byte[] bytes) {
        super(bytes);
    }

    private ImageMessage() {
    }

    /** A picture taken or picked on this device; the local file is its address until it is uploaded. */
    public static ImageMessage obtain(Uri thumbUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.put("content", thumbUri == null ? null : thumbUri.toString());
        message.put("imageUri", localUri == null ? null : localUri.toString());
        return message;
    }
}
