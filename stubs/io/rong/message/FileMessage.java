// Stands in for RongCloud's IM SDK (io.rong.message): a file message (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:File", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class FileMessage extends JsonContent {

    public FileMessage(byte[] bytes) {
        super(bytes);
    }
}
