/*
 * Robolectric tests that start GTMessageReceiverService with an intent carrying a
 * GTTransmitMessage, then inspect the NotificationManager shadow. A JSON payload with
 * notificationId, title and content yields an auto-cancelling notification under that id, whose
 * tap broadcasts to GeTuiReceiver; an empty, blank or non-JSON payload posts nothing. transmit()
 * builds the intent that both tests send.
 */
package cn.quavatro.carat.common.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A GeTui transmit message becomes a notification whose tap reaches GeTuiReceiver. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiPushTest {

    private static Intent transmit(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // The payload's UTF-8 bytes go into a transmit message under EXTRA_TRANSMIT; the task and
        // message ids are fixed because the tests never read them.
        return new Intent(app, GTMessageReceiverService.class).putExtra(GTIntentService.EXTRA_TRANSMIT,
                new GTTransmitMessage("task1", "msg1", payload.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void transmitMessageNotifiesAndTapReachesReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // create followed by startCommand with flags 0 and start id 1 delivers the intent the way
        // a started service receives it.
        Robolectric.buildService(GTMessageReceiverService.class, transmit(
                "{\"notificationId\":7,\"title\":\"Gift\",\"content\":\"You got a rose\"}")).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The payload's notificationId of 7 is the id the notification is posted under.
        Notification notification = shadowOf(manager).getNotification(7);
        assertNotNull(notification);
        assertEquals("Gift", shadowOf(notification).getContentTitle().toString());
        assertEquals("You got a rose", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        PendingIntent tap = notification.contentIntent;
        // isBroadcastIntent shows that the tap sends a broadcast rather than starting an activity,
        // and getSavedIntent gives the intent it will send.
        assertTrue(shadowOf(tap).isBroadcastIntent());
        Intent sent = shadowOf(tap).getSavedIntent();
        assertEquals(GeTuiReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("data", sent.getStringExtra("data"));
        // Under Robolectric, sending the PendingIntent records the broadcast on the application
        // shadow, so the newest recorded broadcast must target GeTuiReceiver.
        tap.send();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(GeTuiReceiver.class.getName(), broadcasts.get(broadcasts.size() - 1).getComponent().getClassName());
    }

    @Test
    public void emptyOrMalformedPayloadShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty string, a blank one and plain text each go to a fresh service instance, and
        // none of them may post a notification.
        for (String payload : new String[]{"", " ", "hello"}) {
            Robolectric.buildService(GTMessageReceiverService.class, transmit(payload)).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
