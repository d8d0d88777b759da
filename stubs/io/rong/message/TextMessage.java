// Stands in for RongCloud's IM SDK (io.rong.message): a text message (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:Text", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TextMessage extends JsonContent {

    public TextMessage(byte[] bytes) {
        super(bytes);
    }

    private TextMessage() {
    }

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.put("content", text);
        return message;
    }

    public String getContent() {
        return get("content");
    }

    /**
     * Unlike the SDK's TextMessage, this stub has no setExtra for it.
     */
    public String getExtra() {
        return get("extra");
    }
}
