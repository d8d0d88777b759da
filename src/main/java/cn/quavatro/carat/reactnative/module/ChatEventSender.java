/*
 * Bridges chat events from the RongCloud SDK and the app to JavaScript. The send methods build a
 * WritableMap, or pass null for events without a payload, and push it through
 * ReactNativeModuleManager.sendMessageToReactNative under a fixed event name. getConversationList
 * and getUnreadCount instead answer a JS Callback asynchronously. SDK model objects become bridge
 * data in three steps: Gson serializes them to JSON text, org.json parses that text, and
 * ReactDataConverter converts the result. All members are static, so no instance state is shared.
 */
package cn.quavatro.carat.reactnative.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import cn.quavatro.carat.common.manager.RongCloudHelper;
import cn.quavatro.carat.reactnative.converter.ReactDataConverter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatEventSender {
    /**
     * These values are the exact strings JavaScript listeners match on, so each must stay
     * identical on both sides, including its current spelling.
     */
    public static final String MESSAGE_CHANGED_EVENT = "messageChanged";
    public static final String LOGOUT_EVENT = "logout";
    public static final String REDIRECT_TO_CONVERSATION_EVENT = "redictToConversation";
    public static final String RECEIVED_MESSAGE_EVENT = "receivedMessage";
    public static final String UPDATE_USER_INFO_EVENT = "updateUserinfo";
    public static final String REFRESH_FRIEND_REQUEST_EVENT = "refreshFriendRequest";
    public static final String REFRESH_MESSAGE_LIST_EVENT = "refreshMessageList";
    public static final String SOFT_KEY_VISIBLE_EVENT = "softKeyVisible";
    public static final String GO_TO_SETTINGS_EVENT = "goToSettings";

    public static void sendReceivedMessage(Message message) {
        try {
            // The SDK Message is turned into JSON text with Gson and reparsed, so its fields
            // become a nested WritableMap. If parsing fails, the stack trace is printed and no
            // event is sent.
            String json = new Gson().toJson(message);
            ReactNativeModuleManager.sendMessageToReactNative(RECEIVED_MESSAGE_EVENT, ReactDataConverter.toWritableMap(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendMessageCount(int count) {
        WritableMap map = Arguments.createMap();
        map.putInt("count", count);
        ReactNativeModuleManager.sendMessageToReactNative(MESSAGE_CHANGED_EVENT, map);
    }

    public static void sendLogout() {
        // A null payload means the JS listener receives no data, only the event name.
        ReactNativeModuleManager.sendMessageToReactNative(LOGOUT_EVENT, null);
    }

    public static void sendRedirectToConversation(String uid, String nickname) {
        WritableMap map = Arguments.createMap();
        map.putString("targetId", uid);
        map.putString("title", nickname);
        ReactNativeModuleManager.sendMessageToReactNative(REDIRECT_TO_CONVERSATION_EVENT, map);
    }

    public static void getConversationList(final Callback callback) {
        // The SDK result arrives as a plain Object and is cast to List<Conversation>. On an SDK
        // error or a JSON failure the callback is invoked with no arguments, so JS must treat an
        // empty argument list as failure.
        RongCloudHelper.getConversationList(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                onConversationListLoaded((List<Conversation>) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                callback.invoke();
            }

            public void onConversationListLoaded(List<Conversation> conversationList) {
                try {
                    String json = new Gson().toJson(conversationList);
                    callback.invoke(ReactDataConverter.toWritableArray(new JSONArray(json)));
                } catch (JSONException e) {
                    callback.invoke();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts only PRIVATE conversations. On an SDK error the callback is invoked with no arguments.
     */
    public static void getUnreadCount(final Callback callback) {
        Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE};
        // The PRIVATE-only type array is passed as the trailing argument, and the Object result is
        // cast to Integer before it is wrapped under "count".
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                onUnreadCountLoaded((Integer) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                callback.invoke();
            }

            public void onUnreadCountLoaded(Integer count) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("count", count);
                callback.invoke(writableMap);
            }
        }, conversationTypes);
    }

    public static void sendUserInfoUpdate(UserInfo info) {
        try {
            String json = new Gson().toJson(info);
            ReactNativeModuleManager.sendMessageToReactNative(UPDATE_USER_INFO_EVENT, ReactDataConverter.toWritableMap(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void fetchUserInfo(String uid) {
        // This only starts the fetch through RongCloudHelper; nothing is sent to JS from here.
        RongCloudHelper.fetchUserInfo(uid);
    }

    public static void sendRefreshFriendRequest() {
        ReactNativeModuleManager.sendMessageToReactNative(REFRESH_FRIEND_REQUEST_EVENT, null);
    }

    public static void sendRefreshMessageList() {
        ReactNativeModuleManager.sendMessageToReactNative(REFRESH_MESSAGE_LIST_EVENT, null);
    }

    //onPressAvatar
    public static void sendPressAvatar(String uid) {
        WritableMap map = Arguments.createMap();
        map.putString("uid", uid);
        // Unlike the constants above, this event name is a literal, as are the gift-error,
        // recharge and message-gifts names below; JS must listen for these exact strings.
        ReactNativeModuleManager.sendMessageToReactNative("onPressAvatar", map);
    }

    public static void sendGiftError() {
        ReactNativeModuleManager.sendMessageToReactNative("onGiftError", null);
    }

    public static void sendRecharge() {
        ReactNativeModuleManager.sendMessageToReactNative("onRecharge", null);
    }

    public static void sendShowMessageGifts() {
        ReactNativeModuleManager.sendMessageToReactNative("showMessageGifts", null);
    }

    public static void sendSoftKeyVisible(boolean show) {
        WritableMap map = Arguments.createMap();
        map.putBoolean("show", show);
        ReactNativeModuleManager.sendMessageToReactNative(SOFT_KEY_VISIBLE_EVENT, map);
    }

    public static void sendGoToSettings() {
        ReactNativeModuleManager.sendMessageToReactNative(GO_TO_SETTINGS_EVENT, null);
    }
}
