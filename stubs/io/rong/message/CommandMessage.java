// Stands in for RongCloud's IM SDK (io.rong.message): a command message (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:Command", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class CommandMessage extends JsonContent {

    public CommandMessage(byte[] bytes) {
        super(bytes);
    }
}
