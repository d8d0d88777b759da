// Stands in for RongCloud's push client (io.rong.push). Registration records the app (no vendor
// push service is reached); a push the cloud sends for this device's user is announced to the app's
// PushMessageReceiver as a MESSAGE_ARRIVED broadcast, and its notification's tap as MESSAGE_CLICKED.
package io.rong.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.push.notification.PushNotificationMessage;

public class RongPushClient {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL_ID = "rc_notification_id";

    private static Context context;
    private static int nextNotificationId = 1000;

    public static void registerMiPush(Context context, String miAppId, String miAppKey) {
        RongPushClient.context = context.getApplicationContext();
        Log.d("RongPushClient", "registerMiPush appId=" + miAppId);
    }

    /** Called by the cloud with a push for this device: sends MESSAGE_ARRIVED to the app. */
    public static void onPushArrived(Conversation.ConversationType type, String targetId, String senderId, String pushContent) {
        if (context == null) {
            return;
        }
        PushNotificationMessage message = new PushNotificationMessage(type, targetId, senderId, pushContent);
        context.sendBroadcast(new Intent(ACTION_MESSAGE_ARRIVED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message));
    }

    /** The default handling of an arrived push: a notification whose tap sends MESSAGE_CLICKED. */
    public static void showNotification(Context context, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = nextNotificationId++;
        Intent click = new Intent(ACTION_MESSAGE_CLICKED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.getPushContent())
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(id, builder.build());
    }
}
