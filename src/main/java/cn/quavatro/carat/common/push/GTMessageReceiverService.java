/*
 * Push SDK intent service that turns pass-through messages into system notifications. On each
 * message it acknowledges the task and message ids back to the SDK, decodes the payload as JSON
 * into a PushMessage and, when that yields an object, posts a notification whose tap sends a
 * broadcast to GeTuiReceiver. On a client id callback it checks the id against the one PushManager
 * reports and then calls PushHelper.getSubscription. The other callbacks only log, and every log
 * line is written only when ChannelConfig.DEBUG_MODE is set.
 */
package cn.quavatro.carat.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.channel.ChannelConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;

import java.util.Arrays;

public class GTMessageReceiverService extends GTIntentService {

    /**
     * Reassigned on every message and again in showNotification, so these fields hold only the
     * latest manager and notification.
     */
    private NotificationManager notificationManager;
    private Notification        notification;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        if (ChannelConfig.DEBUG_MODE)
            Logger.debug("onReceiveServicePid() called with: context = [" + context + "], pid = [" + pid + "]");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (ChannelConfig.DEBUG_MODE)
            Logger.debug("onReceiveMessageData() called with: context = [" + context + "], msg = [" + msg
                    + "]");

        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();

        if (ChannelConfig.DEBUG_MODE)
            Logger.debug("taskid:" + taskid + "messageId:" + messageid);

        // Reports receipt of this task and message to the SDK with a fixed action code; the
        // boolean result is only logged and does not stop payload handling.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid,
                90001);

        if (ChannelConfig.DEBUG_MODE)
            Logger.debug("第三方回执接口调用" + (result ? "成功" : "失败"));

        byte[] payload = msg.getPayload();

        if (ChannelConfig.DEBUG_MODE)
            Logger.debug("透传数据:" + "payload:" + Arrays.toString(payload));

        if (payload != null) {
            // Converts the bytes with the platform default charset.
            String data = new String(payload);
            if (ChannelConfig.DEBUG_MODE)
                Logger.debug("透传内容:" + data);
            if (!TextUtils.isEmpty(data)) {
                // A payload that is no message object shows no notification.
                try {
                    // Gson returns null for input such as the JSON literal null, and the next
                    // check then skips the notification.
                    PushMessage message = new Gson().fromJson(data, PushMessage.class);
                    if (message != null)
                        showNotification(message);
                } catch (JsonParseException e) {
                    if (ChannelConfig.DEBUG_MODE)
                        Logger.debug("透传内容不是消息:" + e);
                }
            }
        }

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        if (ChannelConfig.DEBUG_MODE)
        Logger.debug("onReceiveClientId -> clientid = " + clientid);

        // Reads the id the SDK holds for the application context; when it differs from the
        // callback's id a RuntimeException is thrown and no subscription call is made.
        String newClientId = PushManager.getInstance().getClientid(DebugUtils.getAppContext());

        if (!newClientId.equals(clientid)) {
            throw new RuntimeException("impossible");
        } else {
            if (ChannelConfig.DEBUG_MODE)
                Logger.debug("onReceiveClientId: " + "执行注册行为");

            new PushHelper();
            PushHelper.getSubscription();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        if (ChannelConfig.DEBUG_MODE)
        Logger.debug("onReceiveOnlineState() called with: context = [" + context + "], online = ["
                + online + "]");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        if (ChannelConfig.DEBUG_MODE)
        Logger.debug("onReceiveCommandResult() called with: context = [" + context + "], cmdMessage = ["
                + cmdMessage + "]");
    }

    /**
     * The title doubles as ticker text, and msg.notificationId is the notify id, so a later
     * message with the same id replaces the shown notification instead of adding another.
     */
    private void showNotification(PushMessage msg) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.app_icon);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        builder.setLargeIcon(bm);
        builder.setContentTitle(msg.title);
        builder.setContentText(msg.content);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(msg.title);
        builder.setContentIntent(createContentIntent(Notification.FLAG_AUTO_CANCEL));

        notification = builder.build();
        // 发消息
        notificationManager.notify(msg.notificationId, notification);

    }

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT, so every notification shares one PendingIntent
     * and each call only refreshes its extras.
     */
    public PendingIntent createContentIntent(int request) {
        Intent intent = new Intent(this, GeTuiReceiver.class);

        intent.putExtra("data", "data");

        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
