// Stands in for RongCloud's IM SDK (io.rong.message): a grey information notice shown in the conversation (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:InformationNotification", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class InformationNotificationMessage extends JsonContent {

    public InformationNotificationMessage(byte[] bytes) {
        super(bytes);
    }

    private InformationNotificationMessage() {
    }

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notification = new InformationNotificationMessage();
        notification.put("message", message);
        return notification;
    }

    public String getMessage() {
        return get("message");
    }

    /**
     * Extra can only be read here: this stub has no setExtra, which the SDK's notification offers.
     */
    public String getExtra() {
        return get("extra");
    }
}
