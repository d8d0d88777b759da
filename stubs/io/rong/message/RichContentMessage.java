// Stands in for RongCloud's IM SDK (io.rong.message): a rich message (title, text, image and link) (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:RichContent", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class RichContentMessage extends JsonContent {

    public RichContentMessage(byte[] bytes) {
        super(bytes);
    }
}
