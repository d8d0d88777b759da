/*
 * Notification content decoded from a push payload: notify id, title and body text.
 */
package cn.quavatro.carat.common.push;

public class PushMessage {
    public int notificationId;

    public String title;

    public String content;

}
