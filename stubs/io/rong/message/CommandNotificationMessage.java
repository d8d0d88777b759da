// Stands in for RongCloud's IM SDK (io.rong.message): a command notification (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:CommandNotification", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class CommandNotificationMessage extends JsonContent {

    public CommandNotificationMessage(byte[] bytes) {
        super(bytes);
    }
}
