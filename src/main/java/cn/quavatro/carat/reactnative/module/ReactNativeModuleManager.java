/*
 * Exposes one React Native native module whose @ReactMethod entry points mostly forward JavaScript
 * calls to helper objects for HTTP, user, session config, media picking, upload, payment,
 * utilities, permissions, relations and location, all created in the constructor. The constructor
 * also stores the activity and React context in static fields, which each new instance overwrites
 * and which sendMessageToReactNative uses to emit device events to JavaScript. RongIM message
 * insertion is handled here directly: a type name from JavaScript selects a content class, and the
 * map payload is turned into JSON bytes via ReactDataConverter and passed to that class's byte[]
 * constructor. getConstants publishes the type and status codes that JavaScript passes back into
 * those insert calls.
 */
package cn.quavatro.carat.reactnative.module;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.quavatro.carat.business.im.gift.GiftMessage;
import cn.quavatro.carat.common.callback.ActionCallback;
import cn.quavatro.carat.reactnative.converter.ReactDataConverter;
import cn.quavatro.carat.reactnative.converter.SoftKeyboardWatcher;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quavatro.ingkee.base.utils.log.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReactNativeModuleManager extends ReactContextBaseJavaModule {

    /**
     * JavaScript looks the module up among the native modules by this name, which getName returns.
     */
    public final static String MODULE_NAME = "ReactNativeModuleManager";

    HttpModule networkModule;
    MediaPickerModule mediaPickerModule;
    SessionModule configModule;
    UserModule accountModule;
    UploadModule uploadModule;
    PaymentModule payModule;
    UtilModule utilModule;
    PermissionModule permissionsModule;
    RelationModule relationModule;
    LocationModule locationModule;

    /**
     * Static, so each construction replaces the values for the whole process;
     * sendMessageToReactNative, shareImage and hasSoftKeys read these fields rather than
     * getCurrentActivity.
     */
    public static FragmentActivity activity;
    public static ReactApplicationContext applicationContext;

    public ReactNativeModuleManager(ReactApplicationContext reactContext, FragmentActivity fragmentActivity) {
        super(reactContext);
        this.activity = fragmentActivity;
        this.applicationContext = reactContext;

        // The helpers are built once here and reused for every call from JavaScript; none receives
        // a context, and calls that need an activity pass one per call.
        networkModule = new HttpModule();
        accountModule = new UserModule();
        configModule = new SessionModule();
        mediaPickerModule = new MediaPickerModule();
        uploadModule = new UploadModule();
        payModule = new PaymentModule();
        utilModule = new UtilModule();
        permissionsModule = new PermissionModule();
        relationModule = new RelationModule();
        locationModule = new LocationModule();
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    // http methods ====================================================================================
    @ReactMethod
    public void get(String url, ReadableMap params, Callback success, Callback failure) {
        // The HTTP verbs forward unchanged: get and delete take only the params map, while post,
        // put and patch also take a data map.
        networkModule.get(url, params, success, failure);
    }

    @ReactMethod
    public void post(String url, ReadableMap params, ReadableMap data, Callback success, Callback failure) {
        networkModule.post(url, params, data, success, failure);
    }

    @ReactMethod
    public void put(String url, ReadableMap params, ReadableMap data, Callback success, Callback failure) {
        networkModule.put(url, params, data, success, failure);
    }

    @ReactMethod
    public void patch(String url, ReadableMap params, ReadableMap data, Callback success, Callback failure) {
        networkModule.patch(url, params, data, success, failure);
    }

    @ReactMethod
    public void delete(String url, ReadableMap params, Callback success, Callback failure) {
        networkModule.delete(url, params, success, failure);
    }

    // User ====================================================================================
    int didLoginNum = 0;

    @ReactMethod
    public void didLogin(ReadableMap userInfo) {
        // The counter only feeds this log line and counts didLogin calls on this instance.
        Log.e("gao", "didLogin:" + ++didLoginNum);
        accountModule.onLogin(userInfo);
    }

    @ReactMethod
    public void updateUserInfo(ReadableMap userInfo) {
        accountModule.saveUser(userInfo);
    }

    @ReactMethod
    public void didLogout() {
        accountModule.logout();
    }

    @ReactMethod
    public void updateOtherUserInfo(ReadableMap options) {
        accountModule.setRongUserInfo(options);
    }

    // Config ================================================================================
    @ReactMethod
    public void getServerHost(Callback callback) {
        configModule.getServerUrl(callback);
    }

    @ReactMethod
    public void getSafeArea(Callback callback) {
        configModule.getSafeAreaInsets(callback);
    }

    @ReactMethod
    public void getAppConfig(Callback callback) {
        configModule.getAppConfig(callback);
    }

    // MediaPicker ====================

    @ReactMethod
    public void pickImages(int count, Callback callback) {
        // getCurrentActivity can return null when no activity is attached, and the pickers receive
        // it as it is.
        mediaPickerModule.pickImages(getCurrentActivity(), count, callback);
    }

    @ReactMethod
    public void pickVideo(Callback callback) {
        mediaPickerModule.pickVideo(getCurrentActivity(), callback);
    }

    @ReactMethod
    public void pickImage(Callback callback) {
        mediaPickerModule.pickCoverImage(getCurrentActivity(), callback);
    }

    @ReactMethod
    public void pickAvatar(Callback callback) {
        mediaPickerModule.pickAvatarImage(getCurrentActivity(), callback);
    }

    @ReactMethod
    void pickOriginalImage(Callback callback) {
        mediaPickerModule.pickLandscapeImage(getCurrentActivity(), callback);
    }

    // upload ==========================

    @ReactMethod
    public void uploadVideo(ReadableMap data, Callback callback) {
        uploadModule.uploadVideo(data, callback);
    }

    @ReactMethod
    public void uploadImages(ReadableArray data, Callback callback) {
        uploadModule.uploadImages(data, callback);
    }

    @ReactMethod
    public void uploadImage(ReadableMap data, Callback callback) {
        uploadModule.uploadImage(data, callback);
    }

    @ReactMethod
    public void registerPayment(final Callback callback) {
        // onStart reports code 0 as soon as the purchase starts and onFailure reports code 1. The
        // error text is not passed on, and onFinish only writes a log entry.
        payModule.purchaseDefaultGoods(getCurrentActivity(), new ActionCallback() {
            @Override
            public void onStart() {
                WritableMap data = getBaseData();
                data.putInt("code", 0);
                callback.invoke(data);
            }

            @Override
            public void onFailure(String error) {
                WritableMap data = getBaseData();
                data.putInt("code", 1);
                callback.invoke(data);
            }

            @Override
            public void onFinish() {
                Logger.log("alipay", "being");
            }
        });
    }

    @ReactMethod
    public void payment(int type, String id, final Callback callback) {
        // type and id pass straight through; the callback mapping matches registerPayment, except
        // that onFinish does nothing.
        payModule.purchaseGoods(getCurrentActivity(), type, id, new ActionCallback() {
            @Override
            public void onStart() {
                WritableMap data = getBaseData();
                data.putInt("code", 0);
                callback.invoke(data);
            }

            @Override
            public void onFailure(String error) {
                WritableMap data = getBaseData();
                data.putInt("code", 1);
                callback.invoke(data);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    // Util ==================================================================

    @ReactMethod
    public void goFeedBack(String type) {
        utilModule.goFeedBack(type);
    }

    @ReactMethod
    public void checkStartPermission(final Callback callback) {
        // The two permission checks differ only in which helper method they call; the callback is
        // handed to the helper to answer.
        permissionsModule.requestPrimaryPermissions(getCurrentActivity(), callback);
    }

    @ReactMethod
    public void checkRecordPermission(final Callback callback) {
        permissionsModule.requestSecondaryPermissions(getCurrentActivity(), callback);
    }

    @ReactMethod
    public void getConversationList(Callback callback) {
        // Conversation and unread-count queries are static calls on ChatEventSender rather than on
        // a helper held by this class.
        ChatEventSender.getConversationList(callback);
    }

    // 未读消息数量
    @ReactMethod
    public void unreadMessageCount(Callback callback) {
        ChatEventSender.getUnreadCount(callback);
    }

    @ReactMethod
    public void getUserInfoById(String userId) {
        // Takes no callback, so JavaScript gets no direct reply from this call.
        ChatEventSender.fetchUserInfo(userId);
    }

    @ReactMethod
    public void refreshDiamond() {
    }

    @ReactMethod
    public void getAlbumFromMp4File(final String videoPath, final Callback callback) {
        // just("") emits one placeholder item, and observeOn(Schedulers.io()) runs the doOnNext
        // work on an IO thread instead of the thread handling this bridge call. The emitted string
        // is ignored: extractVideoFrame uses the captured videoPath and callback.
        Observable
                .just("")
                .observeOn(Schedulers.io())
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        extractVideoFrame((String) o);
                    }

                    void extractVideoFrame(String item) {
                        mediaPickerModule.extractVideoFrame(videoPath, callback);
                    }
                }).subscribe();
    }

    @ReactMethod
    public void getQRCodeImage(String content, int size, Callback callback) {
        utilModule.getQRCodeImage(content, size, callback);
    }

    @ReactMethod
    public void deleteFriend(String targetId, boolean isClear) {
        relationModule.deleteFriend(targetId, isClear);
    }

    @ReactMethod
    public void shareImage(String imagePath, int type) {
        // Uses the static activity rather than getCurrentActivity, so it targets whichever
        // activity the most recent instance was built with.
        utilModule.shareImage(activity, imagePath, type);
    }

    @ReactMethod
    public void track(String action, ReadableMap data) {
        utilModule.track(action, data);
    }

    @ReactMethod
    public void hasSoftKeys(Callback callback) {
        // Answers at once with a one-key map, for example {hasSoftKeys: true}, worked out from the
        // static activity.
        WritableMap result = Arguments.createMap();
        result.putBoolean("hasSoftKeys",
                SoftKeyboardWatcher.hasNavigationBarResource(activity));
        callback.invoke(result);
    }

    public static void sendMessageToReactNative(String name, WritableMap map) {
        // Emits only while a context is stored and still has an active Catalyst instance;
        // otherwise the event is dropped without an error. Being static, it can be called from
        // anywhere once an instance has been built.
        if (applicationContext != null && applicationContext.hasActiveCatalystInstance()) {
            applicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, map);
        }
    }

    /**
     * Returns a fresh empty map on each call; the payment callbacks add their code to it.
     */
    public WritableMap getBaseData() {
        return Arguments.createMap();
    }

    @ReactMethod
    public void getLocation(Boolean force, Callback success, Callback fail) {
        locationModule.startLocation(success, fail);
    }


    // 以下是融云原生方法 ====================================================================================
    @ReactMethod
    public void insertOutgoingMessage(int conversationType,
                                      String targetId,
                                      int sentStatus,
                                      String objectName,
                                      ReadableMap dic) {

        // Any exception while building the content, including an unknown objectName, is only
        // logged. messageContent then stays null, so the else branch logs and nothing is inserted.
        MessageContent messageContent = null;
        try {
            messageContent = getMessageContentByType(objectName, dic);
        } catch (Exception e) {
            Log.e("gao", e.getMessage());
        }

        if (messageContent != null) {
            // The ints from JavaScript become RongIM enums through setValue, and the expected
            // values are those published under RCConversationType and RCMessageSentStatus. The
            // outcome of the insert is only logged, and JavaScript gets no callback.
            RongIM.getInstance().insertOutgoingMessage(
                    Conversation.ConversationType.setValue(conversationType),
                    targetId,
                    Message.SentStatus.setValue(sentStatus),
                    messageContent,
                    new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            Log.e("gao", "信息插入成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            Log.e("gao", "信息插入失败" + e);
                        }
                    });
        } else {
            Log.e("gao", "消息格式错误");
        }
    }

    @ReactMethod
    public void insertIncomingMessage(int conversationType,
                                      String targetId,
                                      String senderUserId,
                                      int receivedStatus,
                                      String objectName,
                                      ReadableMap dic) {
        MessageContent messageContent = null;
        try {
            messageContent = getMessageContentByType(objectName, dic);
        } catch (Exception e) {
            Log.e("gao", e.getMessage());
        }

        if (messageContent != null) {
            // Same flow as insertOutgoingMessage, except that the sender id is given and
            // receivedStatus is wrapped from its int by new Message.ReceivedStatus, for example 1
            // for Read from RCMessageReceivedStatus.
            RongIM.getInstance().insertIncomingMessage(
                    Conversation.ConversationType.setValue(conversationType),
                    targetId,
                    senderUserId,
                    new Message.ReceivedStatus(receivedStatus),
                    messageContent,
                    new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            Log.e("gao", "信息插入成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            Log.e("gao", "信息插入失败" + e);
                        }
                    });
        } else {
            Log.e("gao", "消息格式错误");
        }
    }

    // Builds the message content through the class's byte[] constructor, fed with the JSON of the map.
    private MessageContent getMessageContentByType(String messageType,
                                                   ReadableMap dic) throws Exception {
        // An unknown type name gives a null class. That only matters when the map is non-empty: a
        // null or empty map makes toJsonObject return null, and the method returns null before
        // using the class. Otherwise getDeclaredConstructor on null throws, and the callers catch
        // it.
        Class messageClass = messageTypeClass().get(messageType);
        Class[] type = {byte[].class};
        MessageContent messageContent = null;

        JSONObject jsonObject = ReactDataConverter.toJsonObject(dic);
        if (jsonObject != null) {
            // getBytes() with no argument uses the platform default charset, which is UTF-8 on
            // Android.
            Object[] params = {jsonObject.toString().getBytes()};
            // A class with no byte[] constructor makes this throw NoSuchMethodException, which the
            // callers catch and log.
            Constructor cons = messageClass.getDeclaredConstructor(type);
            messageContent = (MessageContent) cons.newInstance(params);
        }
        return messageContent;
    }

    // react native 端需要的常量
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // React Native reads this map when the module is set up and exposes the entries to
        // JavaScript as module properties, such as RCConversationType.PRIVATE.
        Map<String, Object> constants = new HashMap<>();
        constants.put("RCConversationType", conversationTypeConstants());
        constants.put("RCMessageType", messageTypeConstants());
        constants.put("RCMessageSentStatus", sentStatusConstants());
        constants.put("RCMessageReceivedStatus", receivedStatusConstants());
        return constants;
    }

    private WritableMap conversationTypeConstants() {
        WritableMap conversationType = Arguments.createMap();
        // Values come from the RongIM enums, but some JavaScript keys differ from the enum names,
        // e.g. CUSTOMERSERVICE maps to CUSTOMER_SERVICE and APPSERVICE to APP_PUBLIC_SERVICE.
        conversationType.putInt("PRIVATE", Conversation.ConversationType.PRIVATE.getValue());
        conversationType.putInt("DISCUSSION", Conversation.ConversationType.DISCUSSION.getValue());
        conversationType.putInt("GROUP", Conversation.ConversationType.GROUP.getValue());
        conversationType.putInt("CUSTOMERSERVICE", Conversation.ConversationType.CUSTOMER_SERVICE.getValue());
        conversationType.putInt("SYSTEM", Conversation.ConversationType.SYSTEM.getValue());
        conversationType.putInt("APPSERVICE", Conversation.ConversationType.APP_PUBLIC_SERVICE.getValue());
        conversationType.putInt("PUBLICSERVICE", Conversation.ConversationType.PUBLIC_SERVICE.getValue());
        return conversationType;
    }

    private WritableMap messageTypeConstants() {
        WritableMap messageType = Arguments.createMap();
        // Each key maps to itself, and the same twelve names are the keys of messageTypeClass. A
        // name added here but not there reaches getMessageContentByType as an unknown type.
        messageType.putString("Text", "Text");
        messageType.putString("Voice", "Voice");
        messageType.putString("Status", "Status");
        messageType.putString("RichContent", "RichContent");
        messageType.putString("Location", "Location");
        messageType.putString("Image", "Image");
        messageType.putString("GroupNotification", "GroupNotification");
        messageType.putString("File", "File");
        messageType.putString("CommandNotification", "CommandNotification");
        messageType.putString("InformationNotification", "InformationNotification");
        messageType.putString("Command", "Command");

        // Gift is the one entry backed by this app's own GiftMessage rather than an
        // io.rong.message class, and it is the same in messageTypeClass.
        messageType.putString("Gift", "Gift");

        return messageType;
    }

    private Map<String, Class> messageTypeClass() {
        // A new map is built on every call, so each message insertion builds it again; lookups
        // match the exact, case-sensitive name.
        Map<String, Class> messageType = new HashMap<>();
        messageType.put("Text", io.rong.message.TextMessage.class);
        messageType.put("Voice", io.rong.message.VoiceMessage.class);
        messageType.put("Status", io.rong.message.StatusMessage.class);
        messageType.put("RichContent", io.rong.message.RichContentMessage.class);
        messageType.put("Location", io.rong.message.LocationMessage.class);
        messageType.put("Image", io.rong.message.ImageMessage.class);
        messageType.put("GroupNotification", io.rong.message.GroupNotificationMessage.class);
        messageType.put("File", io.rong.message.FileMessage.class);
        messageType.put("CommandNotification", io.rong.message.CommandNotificationMessage.class);
        messageType.put("InformationNotification", io.rong.message.InformationNotificationMessage.class);
        messageType.put("Command", io.rong.message.CommandMessage.class);

        messageType.put("Gift", GiftMessage.class);

        return messageType;
    }

    private WritableMap sentStatusConstants() {
        WritableMap sentStatus = Arguments.createMap();
        // Sent statuses come from Message.SentStatus and are turned back into enums with
        // Message.SentStatus.setValue in insertOutgoingMessage.
        sentStatus.putInt("Sending", Message.SentStatus.SENDING.getValue());
        sentStatus.putInt("Failed", Message.SentStatus.FAILED.getValue());
        sentStatus.putInt("Sent", Message.SentStatus.SENT.getValue());
        sentStatus.putInt("Received", Message.SentStatus.RECEIVED.getValue());
        sentStatus.putInt("Read", Message.SentStatus.READ.getValue());
        sentStatus.putInt("Destroyed", Message.SentStatus.DESTROYED.getValue());
        sentStatus.putInt("Canceled", Message.SentStatus.CANCELED.getValue());
        return sentStatus;
    }

    private WritableMap receivedStatusConstants() {
        WritableMap receivedStatus = Arguments.createMap();
        // Unlike the other tables these are literal ints: apart from Unread = 0, each is a
        // distinct power of two (1, 2, 4, 8, 16), and the chosen int is passed unchanged to new
        // Message.ReceivedStatus in insertIncomingMessage.
        receivedStatus.putInt("Unread", 0);
        receivedStatus.putInt("Read", 1);
        receivedStatus.putInt("Listened", 2);
        receivedStatus.putInt("Downloaded", 4);
        receivedStatus.putInt("Retrieved", 8);
        receivedStatus.putInt("Multiplereceive", 16);
        return receivedStatus;
    }
}
