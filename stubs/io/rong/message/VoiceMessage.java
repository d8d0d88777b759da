// Stands in for RongCloud's IM SDK (io.rong.message): a voice message (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:Voice", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class VoiceMessage extends JsonContent {

    public VoiceMessage(byte[] bytes) {
        super(bytes);
    }
}
