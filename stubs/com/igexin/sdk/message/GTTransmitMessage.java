// Stand-in for GeTui's GTTransmitMessage (com.igexin.sdk.message): a pass-through message the push
// side delivers to the app's GTIntentService, with its task id, message id and payload.
package com.igexin.sdk.message;

import java.io.Serializable;
import java.util.Arrays;

public class GTTransmitMessage implements Serializable {
    private String taskId;
    private String messageId;
    private byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "GTTransmitMessage[taskId=" + taskId + ", messageId=" + messageId + ", payload="
                + (payload == null ? "null" : payload.length + " bytes") + "]";
    }
}
