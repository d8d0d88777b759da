/*
 * Manages the RongCloud IM connection for the logged-in user and wraps the RongIM calls used for
 * private chats. connect() goes through connectWithUser, which takes a cached token or asks the
 * backend for one, on to connectRongIm. A successful connection registers the user-info provider
 * and pushes the private unread count. The connecting and connected flags stop a second connect()
 * from starting while one is running or done. The token cache in PickleCache is shared with
 * onTokenIncorrect, which empties it, and the static helpers call RongIM directly without the
 * singleton.
 */
package cn.quavatro.carat.common.manager;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.quavatro.carat.business.im.entity.RongCloudTokenEntity;
import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.common.http.GiftResponseSubscriber;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.util.PickleCache;
import cn.quavatro.carat.reactnative.module.ChatEventSender;

import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @brief RongCloud的帮助类
 */
public class RongCloudHelper {
    /**
     * The cache key is this prefix plus a uid, so uid 42 maps to RONG_CLOUD_TOKEN_KEY_42.
     */
    private static final String TOKEN_KEY_PREFIX = "RONG_CLOUD_TOKEN_KEY_";

    /**
     * True from the RongIM.connect call until any of its three callbacks runs.
     */
    private static boolean connecting;
    /**
     * Set on a successful connection and cleared only by logout, so after an error connect() may
     * try again.
     */
    private boolean connected;

    private static class RongCloudHolder {
        private static final RongCloudHelper INSTANCE = new RongCloudHelper();
    }

    private RongCloudHelper() {
    }

    public final static RongCloudHelper getInstance() {
        return RongCloudHolder.INSTANCE;
    }

    public void connect() {
        // Without a stored user nothing happens; the error log covers only the busy or
        // already-connected case.
        if (!connecting && !connected) {
            UserEntity user = UserManager.getInstance().getUser();
            if (user != null) {
                connectWithUser(user);
            }
        } else {
            Log.e("", "当前已经连接上或正在连接中");
        }
    }

    //   1、用户登录成功后，凭借 Token 去 RongClount 服务器获取连接通道。
    private void connectWithUser(UserEntity user) {
        // The cached token is looked up under the stored user's uid, while the backend request
        // below is built from UserManager's current uid and the reply is cached under the uid the
        // reply carries.
        String token = PickleCache.getPickle().read(TOKEN_KEY_PREFIX + user.uid, String.class);
        if (!TextUtils.isEmpty(token)) {
            Log.e("", "token: cached");
            connectRongIm(token);
        } else {
            String api = "/users/" + UserManager.getInstance().getUid() + "/messages/token";
            new HttpRequest()
                    .path(api)
                    .post(RongCloudTokenEntity.class)
                    .subscribe(new GiftResponseSubscriber<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            final RongCloudTokenEntity entity = (RongCloudTokenEntity) o;
                            // A null reply or an empty token stops here, with no connection
                            // attempt and nothing cached.
                            if (entity == null || TextUtils.isEmpty(entity.token)) {
                                return;
                            }
                            PickleCache.getPickle().save(TOKEN_KEY_PREFIX + entity.uid, entity.token);
                            connectRongIm(entity.token);
                        }
                    });
        }
    }

    //   2、建立连接
    private void connectRongIm(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Set before connecting, so a connect() that arrives before a callback is turned away;
        // each callback below clears it.
        connecting = true;
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                connecting = false;
                if (DebugUtils.isDebug()) {
                    Logger.log("devlog", "onSuccess---s=" + s);
                }
                connected = true;
                //   3、用户成功与融云服务器建立长连接后，可以在成功返回的回调中设置全局的 UserINfoProvide
                registerUserInfoProvider();
                // The unread count reaches the chat layer as soon as the connection is up.
                refreshUnreadCount();
            }

            @Override
            public void onTokenIncorrect() {
                connecting = false;
                // The next connect asks the backend for a new token.
                PickleCache.getPickle().save(TOKEN_KEY_PREFIX + UserManager.getInstance().getUid(), null);
                if (DebugUtils.isDebug()) {
                    Logger.log("devlog", "onTokenIncorrect---");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Only the flag is reset here; connected stays false and the token stays cached.
                connecting = false;
                if (DebugUtils.isDebug()) {
                    Logger.log("devlog", "onError---errorCode=" + errorCode.getValue());
                }
            }
        });
    }

    private void registerUserInfoProvider() {
        UserEntity user = UserManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                // RongIM gets null at once; fetchUserInfo later loads the profile and puts it into
                // RongIM's cache, so the profile appears only after that request completes.
                fetchUserInfo(userId);
                return null;
            }
        }, true);
    }

    public static void fetchUserInfo(String userId) {
        String api = "/users/" + userId;
        new HttpRequest()
                .path(api)
                .call()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // parseUserInfo returns null for an empty body, a code other than 0,
                        // missing data or malformed JSON, and that result goes to both the cache
                        // and the chat layer as it is.
                        UserInfo info = parseUserInfo(response.body());
                        RongIM.getInstance().refreshUserInfoCache(info);
                        ChatEventSender.sendUserInfoUpdate(info);
                    }

                    // Failures are dropped without a retry.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    private static UserInfo parseUserInfo(String responseJSONStr) {
        UserInfo userInfo = null;
        if (!TextUtils.isEmpty(responseJSONStr)) {
            try {
                JSONObject responseJSONObj = new JSONObject(responseJSONStr);
                // A missing code reads as -1 and fails the check. For example,
                // {"code":0,"data":{"uid":"7","nickname":"a","avatar":"b"}} gives UserInfo("7",
                // "a", Uri.parse("b")), and a missing key becomes an empty string through
                // optString.
                int code = responseJSONObj.optInt("code", -1);
                if (code == 0) {
                    JSONObject dataObj = responseJSONObj.optJSONObject("data");
                    if (dataObj != null) {
                        String uid = dataObj.optString("uid");
                        String nickname = dataObj.optString("nickname");
                        String avatar = dataObj.optString("avatar");
                        userInfo = new UserInfo(uid, nickname, Uri.parse(avatar));
                    }
                }
            } catch (JSONException e) {
            }
            return userInfo;
        } else {
            return userInfo;
        }
    }

    /**
     * A null user info is skipped.
     */
    public static void refreshUserInfo(UserInfo newUserInfo) {
        if (newUserInfo != null) {
            RongIM.getInstance().refreshUserInfoCache(newUserInfo);
        }
    }

    /**
     * Converts the app's user into RongIM's UserInfo and refreshes the cached entry; a null user
     * is skipped. UserManager.saveUser calls this on every save.
     */
    public static void refreshUserInfo(UserEntity user) {
        if (user != null) {
            UserInfo userInfo = new UserInfo(user.uid, user.nickname, Uri.parse(user.avatar));
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }
    }

    /**
     * 查询私聊未读消息数并通知RN层
     */
    public static void refreshUnreadCount() {
        // Only PRIVATE conversations are counted; the Object result is cast to Integer, and errors
        // are ignored.
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                updateUnreadCount((Integer) o);
            }

            private void updateUnreadCount(Integer count) {
                ChatEventSender.sendMessageCount(count.intValue());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        }, Conversation.ConversationType.PRIVATE);
    }

    /**
     * Restricts the list to private conversations; the caller's callback receives the result.
     */
    public static void getConversationList(RongIMClient.ResultCallback<List<Conversation>>
                                                    callback) {
        Conversation.ConversationType[] conversationType = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE};
        RongIM.getInstance().getConversationList(callback, conversationType);
    }

    /**
     * Clears the history of the private conversation with this id; both outcomes are only logged,
     * and only in debug builds.
     */
    public static void clearMessages(String id) {
        RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, id, new
                RongIMClient.ResultCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        onCleared((Boolean) o);
                    }

                    private void onCleared(Boolean cleared) {
                        if (DebugUtils.isDebug()) {
                            Logger.log("rong", "clearMessages:onSuccess---");
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (DebugUtils.isDebug()) {
                            Logger.log("rong", "clearMessages:onError---");
                        }
                    }
                });
    }

    /**
     * Removes the private conversation with this id; on success the chat layer is told to refresh
     * its message list, and on error only a debug log follows.
     */
    public static void removeConversation(String id) {
        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, id, new
                RongIMClient.ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                onRemoved((Boolean) o);
            }

            private void onRemoved(Boolean removed) {
                ChatEventSender.sendRefreshMessageList();
                if (DebugUtils.isDebug()) {
                    Logger.log("rong", "removeConversation:onSuccess---");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (DebugUtils.isDebug()) {
                    Logger.log("rong", "removeConversation:onError---");
                }
            }
        });
    }

    /**
     * Only connected is reset; the cached token is kept, so the next connect() for the same uid
     * reuses it.
     */
    public void logout() {
        RongIM.getInstance().logout();
        connected = false;
    }
}
