// Stand-in for GeTui's GTIntentService (com.igexin.sdk): the service through which the push side hands
// the app its events. Each start intent carries one event (EXTRA_* below), which onStartCommand passes
// to the matching callback on the main thread. The push side itself (GeTui's service and servers) is
// not part of this build: a run or test starts the service with such an intent.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_PID = "gt_pid";
    public static final String EXTRA_TRANSMIT = "gt_transmit";
    public static final String EXTRA_CLIENT_ID = "gt_client_id";
    public static final String EXTRA_ONLINE = "gt_online";
    public static final String EXTRA_CMD = "gt_cmd";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_PID)) {
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
            } else if (intent.hasExtra(EXTRA_TRANSMIT)) {
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_TRANSMIT));
            } else if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
                PushManager.getInstance().clientId = clientId;
                onReceiveClientId(this, clientId);
            } else if (intent.hasExtra(EXTRA_ONLINE)) {
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
            } else if (intent.hasExtra(EXTRA_CMD)) {
                onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_CMD));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
