// Stands in for RongCloud's IM SDK (io.rong.message): a group notification (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:GroupNotification", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class GroupNotificationMessage extends JsonContent {

    public GroupNotificationMessage(byte[] bytes) {
        super(bytes);
    }
}
