// Stands in for RongCloud's cloud service (what the IM SDK talks to). It issues the tokens that an
// app server asks for on behalf of its users (getToken), knows which user is connected on the
// client, delivers messages to that user as the cloud would push them (deliver), keeps messages for
// an offline user until they connect, and hands them to the push service of the device that user
// last connected on. State lives in memory for the JVM's lifetime.
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RongCloudServer {

    /** A message on its way to one user: the content travels as the bytes of its encode(). */
    static final class Envelope {
        Conversation.ConversationType type;
        String targetId;
        String senderUserId;
        String objectName;
        byte[] content;
        long sentTime;
    }

    private static final Map<String, String> userByToken = new HashMap<>();
    private static final Map<String, String> tokenByUser = new HashMap<>();
    private static final Map<String, List<Envelope>> offline = new HashMap<>();
    /** The user connected on the client, and the user whose pushes go to this device. */
    private static String connectedUser;
    private static RongIMClient connectedClient;
    private static String pushUser;

    private RongCloudServer() {
    }

    /** Server API: the token for a user, made on the first request and the same afterwards. */
    public static synchronized String getToken(String userId) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId");
        }
        String token = tokenByUser.get(userId);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + "@" + Integer.toHexString(userId.hashCode());
            tokenByUser.put(userId, token);
            userByToken.put(token, userId);
        }
        return token;
    }

    static synchronized String userOf(String token) {
        return userByToken.get(token);
    }

    /** Binds the connection and the device's push to the user; answers what was kept for them while offline. */
    static synchronized List<Envelope> attach(String userId, RongIMClient client) {
        if (connectedClient != null && connectedClient != client) {
            connectedClient.onConnectionLost();
        }
        connectedUser = userId;
        connectedClient = client;
        pushUser = userId;
        List<Envelope> kept = offline.remove(userId);
        return kept == null ? new ArrayList<Envelope>() : kept;
    }

    static synchronized void detach(String userId, RongIMClient client, boolean stopPush) {
        if (client == connectedClient && userId.equals(connectedUser)) {
            connectedUser = null;
            connectedClient = null;
        }
        if (stopPush && userId.equals(pushUser)) {
            pushUser = null;
        }
    }

    /** Drops the client's connection as a network loss would; the device keeps getting the user's pushes. */
    public static synchronized void dropConnection() {
        if (connectedClient != null) {
            connectedClient.onConnectionLost();
        }
        connectedUser = null;
        connectedClient = null;
    }

    /**
     * Delivers a message to toUserId in the conversation (type, targetId), as from senderUserId.
     * A connected user receives it at once; otherwise it is kept until they connect and, when
     * this device gets their pushes, announced as a push notification.
     */
    public static void deliver(String toUserId, Conversation.ConversationType type, String targetId,
                               String senderUserId, MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("no @MessageTag on " + content.getClass().getName());
        }
        Envelope envelope = new Envelope();
        envelope.type = type;
        envelope.targetId = targetId;
        envelope.senderUserId = senderUserId;
        envelope.objectName = tag.value();
        envelope.content = content.encode();
        envelope.sentTime = System.currentTimeMillis();
        RongIMClient client;
        boolean push;
        synchronized (RongCloudServer.class) {
            client = toUserId.equals(connectedUser) ? connectedClient : null;
            push = client == null && toUserId.equals(pushUser) && (tag.flag() & MessageTag.ISPERSISTED) != 0;
            if (client == null && (tag.flag() & MessageTag.ISPERSISTED) != 0) {
                List<Envelope> kept = offline.get(toUserId);
                if (kept == null) {
                    kept = new ArrayList<>();
                    offline.put(toUserId, kept);
                }
                kept.add(envelope);
            }
        }
        if (client != null) {
            client.receive(envelope, 0);
        } else if (push) {
            RongPushClient.onPushArrived(type, targetId, senderUserId,
                    content instanceof TextMessage ? ((TextMessage) content).getContent() : tag.value());
        }
    }

    /** A message sent from the client: a private one goes to its target, who sees the sender as the target. */
    static void route(String fromUserId, Conversation.ConversationType type, String targetId, MessageContent content) {
        if (type == Conversation.ConversationType.PRIVATE && fromUserId != null && !fromUserId.equals(targetId)) {
            deliver(targetId, type, fromUserId, fromUserId, content);
        }
    }
}
