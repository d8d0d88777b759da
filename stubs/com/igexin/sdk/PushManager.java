// Stand-in for GeTui's PushManager (com.igexin.sdk). GeTui is not served here and its push service
// (a separate process talking to GeTui's servers) does not run. The client id is the one the push side
// last handed to the app's GTIntentService (none until then); receipts cannot reach the service, so
// sendFeedbackMessage logs the receipt and answers false.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.d("PushManager", "feedback taskId=" + taskId + " messageId=" + messageId + " actionId=" + actionId
                + ": no push service to receive it");
        return false;
    }
}
