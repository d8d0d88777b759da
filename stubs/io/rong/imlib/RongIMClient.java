// Stands in for RongCloud's IM SDK (imlib): an in-memory IM client. It connects with a token that
// RongCloudServer issued, keeps each user's conversations and messages per (type, target) while
// the JVM runs, counts unread messages, and answers every call through its callback on the main
// thread, as the real client does.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one conversation store per user id that has connected, kept across logout and reconnects
 * until init replaces the instance; outgoing calls check the content class against
 * registerMessageType, and incoming envelopes are decoded through the registered class's byte[]
 * constructor.
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";

    /**
     * Only three codes, far fewer than the SDK's ErrorCode enum.
     */
    public enum ErrorCode {
        IPC_DISCONNECT(-2, "not connected"),
        PARAMETER_ERROR(33003, "parameter error"),
        RC_MSG_UNREGISTERED(33004, "message type not registered");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token is empty, unknown to the cloud, or no longer valid. */
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /** @param left how many messages of the same batch are still to come */
        boolean onReceived(Message message, int left);
    }

    private static RongIMClient instance = new RongIMClient();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    /** Conversations of each user who connected on this client, by "type/target". */
    private final Map<String, Map<String, Chat>> stores = new HashMap<>();
    private String currentUserId;
    private int nextMessageId = 1;
    private OnReceiveMessageListener receiveListener;

    /** One conversation: its messages in order, and whether it shows in the conversation list. */
    private static class Chat {
        Conversation.ConversationType type;
        String targetId;
        boolean listed;
        final List<Message> messages = new ArrayList<>();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Starts a fresh client for this process: no user connected, no listener, no registered types. */
    public static void init() {
        // Takes no Context, unlike the SDK's init, and discards the stores of every user who had
        // connected.
        instance = new RongIMClient();
    }

    public static void connect(final String token, final ConnectCallback callback) {
        // Returns nothing, whereas the SDK's connect returns the client.
        final RongIMClient client = getInstance();
        final String userId = TextUtils.isEmpty(token) ? null : RongCloudServer.userOf(token);
        if (userId == null) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        synchronized (client) {
            client.currentUserId = userId;
            if (!client.stores.containsKey(userId)) {
                client.stores.put(userId, new LinkedHashMap<String, Chat>());
            }
        }
        final List<RongCloudServer.Envelope> offline = RongCloudServer.attach(userId, client);
        client.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        // Messages that arrived while the user was offline come right after the connection.
        for (int i = 0; i < offline.size(); i++) {
            client.receive(offline.get(i), offline.size() - 1 - i);
        }
    }

    /** Disconnects and stops push for this user. The user's local conversations stay. */
    public void logout() {
        String userId;
        synchronized (this) {
            userId = currentUserId;
            currentUserId = null;
        }
        if (userId != null) {
            RongCloudServer.detach(userId, this, true);
        }
    }

    /** Called by the cloud when it drops this client's connection; push stays bound. */
    synchronized void onConnectionLost() {
        currentUserId = null;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Reads the type's @MessageTag; a class without one is not registered. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        // A class without @MessageTag is only logged here; the SDK's registerMessageType throws
        // AnnotationNotFoundException instead.
        if (tag == null) {
            Log.e(TAG, "registerMessageType: no @MessageTag on " + type.getName());
            return;
        }
        RongIMClient client = getInstance();
        synchronized (client) {
            client.messageTypes.put(tag.value(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        getInstance().receiveListener = listener;
    }

    public void getUnreadCount(final ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        int count = 0;
        synchronized (this) {
            Map<String, Chat> store = store();
            if (store == null) {
                fail(callback, ErrorCode.IPC_DISCONNECT);
                return;
            }
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (Chat chat : store.values()) {
                if (chat.listed && wanted.contains(chat.type)) {
                    count += unread(chat);
                }
            }
        }
        succeed(callback, count);
    }

    public void getConversationList(final ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            Map<String, Chat> store = store();
            if (store == null) {
                fail(callback, ErrorCode.IPC_DISCONNECT);
                return;
            }
            List<Conversation.ConversationType> wanted = types.length == 0 ? null : Arrays.asList(types);
            for (Chat chat : store.values()) {
                if (chat.listed && (wanted == null || wanted.contains(chat.type))) {
                    list.add(snapshot(chat));
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        succeed(callback, list);
    }

    /** The messages of a conversation, oldest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, ResultCallback<List<Message>> callback) {
        // Returns the whole history in one call; the SDK's getHistoryMessages pages it by a
        // starting message id and a count.
        List<Message> list;
        synchronized (this) {
            Chat chat = chat(type, targetId, false);
            if (store() == null) {
                fail(callback, ErrorCode.IPC_DISCONNECT);
                return;
            }
            list = chat == null ? new ArrayList<Message>() : new ArrayList<>(chat.messages);
        }
        succeed(callback, list);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            if (store() == null) {
                fail(callback, ErrorCode.IPC_DISCONNECT);
                return;
            }
            Chat chat = chat(type, targetId, false);
            if (chat != null) {
                chat.messages.clear();
            }
        }
        succeed(callback, true);
    }

    /** Takes the conversation off the list; its messages stay and it comes back with the next message. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (this) {
            if (store() == null) {
                fail(callback, ErrorCode.IPC_DISCONNECT);
                return;
            }
            Chat chat = chat(type, targetId, false);
            if (chat != null) {
                removed = chat.listed;
                chat.listed = false;
                markRead(chat);
            }
        }
        succeed(callback, removed);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            if (store() == null) {
                fail(callback, ErrorCode.IPC_DISCONNECT);
                return;
            }
            Chat chat = chat(type, targetId, false);
            if (chat != null) {
                markRead(chat);
            }
        }
        succeed(callback, true);
    }

    /** Stores a message as sent by the current user, without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = newMessage(type, targetId, content);
        if (message == null) {
            fail(callback, content == null ? ErrorCode.PARAMETER_ERROR : ErrorCode.RC_MSG_UNREGISTERED);
            return;
        }
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setReceivedStatus(new Message.ReceivedStatus(0));
        store(message, callback);
    }

    /** Stores a message as received from senderUserId, without calling the receive listener. */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, ResultCallback<Message> callback) {
        Message message = newMessage(type, targetId, content);
        if (message == null) {
            fail(callback, content == null ? ErrorCode.PARAMETER_ERROR : ErrorCode.RC_MSG_UNREGISTERED);
            return;
        }
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(senderUserId);
        message.setReceivedStatus(receivedStatus);
        store(message, callback);
    }

    /** Stores the message as sent and hands it to the cloud, which delivers it to the target. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, ResultCallback<Message> callback) {
        Message message = newMessage(type, targetId, content);
        if (message == null) {
            fail(callback, content == null ? ErrorCode.PARAMETER_ERROR : ErrorCode.RC_MSG_UNREGISTERED);
            return;
        }
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setReceivedStatus(new Message.ReceivedStatus(0));
        if (store(message, callback)) {
            RongCloudServer.route(message.getSenderUserId(), type, targetId, content);
        }
    }

    /** Sets the local extra of a stored message; answers false when there is no such message. */
    public void setMessageExtra(int messageId, String extra, ResultCallback<Boolean> callback) {
        boolean found = false;
        synchronized (this) {
            Message message = find(messageId);
            if (message != null) {
                message.setExtra(extra);
                found = true;
            }
        }
        succeed(callback, found);
    }

    /** Called by the cloud with a message for the connected user: decoded, stored by its flags, handed to the listener. */
    void receive(RongCloudServer.Envelope envelope, final int left) {
        final Message message;
        synchronized (this) {
            Class<? extends MessageContent> type = messageTypes.get(envelope.objectName);
            MessageContent content = type == null ? null : decode(type, envelope.content);
            if (content == null || store() == null) {
                Log.e(TAG, "receive: dropped " + envelope.objectName);
                return;
            }
            message = new Message();
            message.setConversationType(envelope.type);
            message.setTargetId(envelope.targetId);
            message.setSenderUserId(envelope.senderUserId);
            message.setContent(content);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setReceivedStatus(new Message.ReceivedStatus(0));
            message.setSentTime(envelope.sentTime);
            if ((flag(content) & MessageTag.ISPERSISTED) != 0) {
                message.setMessageId(nextMessageId++);
                Chat chat = chat(envelope.type, envelope.targetId, true);
                chat.listed = true;
                chat.messages.add(message);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) {
                    receiveListener.onReceived(message, left);
                }
            }
        });
    }

    private static MessageContent decode(Class<? extends MessageContent> type, byte[] data) {
        try {
            Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) data);
        } catch (Exception e) {
            Log.e(TAG, "decode " + type.getName(), e);
            return null;
        }
    }

    static int flag(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    private Message newMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (content == null || type == null || TextUtils.isEmpty(targetId)) {
            return null;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        synchronized (this) {
            if (tag == null || messageTypes.get(tag.value()) != content.getClass()) {
                return null;
            }
        }
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        message.setSenderUserId(getCurrentUserId());
        message.setSentTime(System.currentTimeMillis());
        return message;
    }

    private boolean store(Message message, ResultCallback<Message> callback) {
        synchronized (this) {
            if (store() == null) {
                fail(callback, ErrorCode.IPC_DISCONNECT);
                return false;
            }
            message.setMessageId(nextMessageId++);
            Chat chat = chat(message.getConversationType(), message.getTargetId(), true);
            chat.listed = true;
            chat.messages.add(message);
        }
        succeed(callback, message);
        return true;
    }

    private Map<String, Chat> store() {
        return currentUserId == null ? null : stores.get(currentUserId);
    }

    private Chat chat(Conversation.ConversationType type, String targetId, boolean create) {
        Map<String, Chat> store = store();
        if (store == null) {
            return null;
        }
        String key = type.getName() + "/" + targetId;
        Chat chat = store.get(key);
        if (chat == null && create) {
            chat = new Chat();
            chat.type = type;
            chat.targetId = targetId;
            store.put(key, chat);
        }
        return chat;
    }

    private Message find(int messageId) {
        Map<String, Chat> store = store();
        if (store != null) {
            for (Chat chat : store.values()) {
                for (Message message : chat.messages) {
                    if (message.getMessageId() == messageId) {
                        return message;
                    }
                }
            }
        }
        return null;
    }

    private static int unread(Chat chat) {
        int count = 0;
        for (Message message : chat.messages) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && !message.getReceivedStatus().isRead()
                    && (flag(message.getContent()) & MessageTag.ISCOUNTED) != 0) {
                count++;
            }
        }
        return count;
    }

    private static void markRead(Chat chat) {
        for (Message message : chat.messages) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                message.getReceivedStatus().setRead();
            }
        }
    }

    private static Conversation snapshot(Chat chat) {
        Conversation conversation = new Conversation();
        conversation.setConversationType(chat.type);
        conversation.setTargetId(chat.targetId);
        conversation.setUnreadMessageCount(unread(chat));
        if (!chat.messages.isEmpty()) {
            Message latest = chat.messages.get(chat.messages.size() - 1);
            conversation.setLatestMessage(latest.getContent());
            conversation.setSentTime(latest.getSentTime());
        }
        return conversation;
    }

    private <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(value);
                }
            });
        }
    }

    private void fail(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
