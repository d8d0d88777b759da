// Stands in for RongCloud's IM SDK (io.rong.message): a status message (typing and the like) (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:Status", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class StatusMessage extends JsonContent {

    public StatusMessage(byte[] bytes) {
        super(bytes);
    }
}
