// Stands in for RongCloud's IM SDK (io.rong.message): a location message (see JsonContent).
package io.rong.message;

import com.google.gson.annotations.JsonAdapter;

import io.rong.imlib.MessageTag;

@JsonAdapter(JsonContent.GsonForm.class)
@MessageTag(value = "stub:Location", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class LocationMessage extends JsonContent {

    public LocationMessage(byte[] bytes) {
        super(bytes);
    }
}
