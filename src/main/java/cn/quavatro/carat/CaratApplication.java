/*
 * Startup for the app's main process. attachBaseContext installs multidex before onCreate runs.
 * onCreate returns early in any other process, or when the process name can't be found. In the
 * main process it builds the HTTP singleton and requests service info, then starts analytics. It
 * then initializes RongIM with gift and short-video message types, a receive listener that turns
 * private and system messages into chat events and gift cache entries, and a portrait-click
 * listener. Last come the other SDKs and the remote config fetch. getInstance is only non-null
 * after onCreate has run in the main process.
 */
package cn.quavatro.carat;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.quavatro.carat.business.im.gift.GiftExtensionModule;
import cn.quavatro.carat.business.im.gift.GiftMessage;
import cn.quavatro.carat.business.im.gift.GiftMessageProvider;
import cn.quavatro.carat.business.im.svideo.ShortVideoMessage;
import cn.quavatro.carat.business.im.svideo.ShortVideoMessageProvider;
import cn.quavatro.carat.business.im.cache.GiftMessageCache;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.entity.ServiceInfoEntity;
import cn.quavatro.carat.common.http.GiftResponseSubscriber;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.http.HttpUtil;
import cn.quavatro.carat.common.manager.ConfigManager;
import cn.quavatro.carat.common.manager.RongCloudHelper;
import cn.quavatro.carat.common.model.StringWrapper;
import cn.quavatro.carat.common.util.PathUtils;
import cn.quavatro.carat.reactnative.module.ChatEventSender;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bugsnag.BugsnagReactNative;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.LogUtils;
import com.quavatro.ingkee.base.utils.rx.RxCrashDetector;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaratApplication extends Application {

    /**
     * Assigned only in the main process during onCreate, so it stays null in other processes and
     * before onCreate.
     */
    private static CaratApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in secondary dex files can be loaded
        // before onCreate uses any of them.
        MultiDex.install(this);

    }

    /**
     * Created before the process check, so it is set in every process, including those where
     * instance stays null.
     */
    public Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        mainHandler = new Handler(Looper.getMainLooper());

        // 仅在主进程中初始化
        String processName = getProcessName(this);
        // An unknown process name is treated like a non-main process, so nothing below is
        // initialized.
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        // The main process is named after the package. Any other process of the app stops here, so
        // the SDKs below are only set up once.
        if (processName.equals(getPackageName())) {
            instance = this;
        } else {
            return;
        }


        DebugUtils.initContext(this);
        DebugUtils.initApplication(this);
        // Builds the shared HTTP client from the current SERVER_URL and the /api/v1 prefix before
        // the request below is made.
        new HttpUtil.SingletonBuilder(getApplicationContext()).setBaseUrl(ChannelConfig.SERVER_URL).setApiPath("/api/v1").build();

        // Fetches service info without authentication. On success the host only overwrites
        // ChannelConfig.SERVER_URL; the HttpUtil built above is not rebuilt here.
        new HttpRequest().path("/serviceinfo/info").setAuthRequired(false).get(ServiceInfoEntity.class).subscribe(new GiftResponseSubscriber() {
            @Override
            public void onSuccess(Object data) {
                ServiceInfoEntity entity = (ServiceInfoEntity)data;
                // A null entity or an empty host leaves SERVER_URL as it was.
                if (entity != null && !TextUtils.isEmpty(entity.host)) {
                    ChannelConfig.SERVER_URL = entity.host;
                }
            }
        });
        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .trackAllFragments()
                .setChannel(ChannelConfig.CHANNEL_AD_CODE)
        );
        RongPushClient.registerMiPush(this, "", "");
        // Must come before the getInstance calls and the message type and template registrations
        // that follow.
        RongIM.init(this);
        // Read receipts are enabled for private, group and discussion conversations only.
        RongIM.getInstance().setReadReceiptConversationTypeList(Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION);
        // Runs after init so that the extension manager already lists its modules.
        replaceExtensionModule();
        // Each custom content class is registered together with the provider that renders it in
        // the chat UI.
        RongIM.registerMessageType(GiftMessage.class);
        RongIM.getInstance().registerMessageTemplate(new GiftMessageProvider());
        RongIM.registerMessageType(ShortVideoMessage.class);
        RongIM.getInstance().registerMessageTemplate(new ShortVideoMessageProvider());

        // 接收消息事件的监听器
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // Null messages are skipped, and the listener still returns false.
                if (message != null) {
                    if (DebugUtils.isDebug()) {
                        LogUtils.log("","onReceiveMessageListener:message.getValue="+message.getConversationType().getValue());
                    }
                    // Each private message is forwarded to the React Native side and refreshes the
                    // unread count before its content is inspected.
                    if (message.getConversationType().getValue() == Conversation.ConversationType.PRIVATE.getValue()) {
                        ChatEventSender.sendReceivedMessage(message);
                        RongCloudHelper.refreshUnreadCount();

                        MessageContent messageContent = message.getContent();
                        // Only information notifications whose extra is JSON with type "wish_gift"
                        // and a "data" object lead to a cache write. The entry is stored under the
                        // message's target id.
                        if (messageContent instanceof InformationNotificationMessage) {
                            InformationNotificationMessage notification = (InformationNotificationMessage) messageContent;
                            String extra = notification.getExtra();
                            if (DebugUtils.isDebug()) {
                                LogUtils.log("","onReceiveMessageListener:extra="+extra);
                            }
                            if (!TextUtils.isEmpty(extra)) {
                                try {
                                    JSONObject json = new JSONObject(extra);
                                    String type = json.optString("type");
                                    if ("wish_gift".equals(type)) {
                                        JSONObject data = json.optJSONObject("data");
                                        if (data != null) {
                                            String giftId = data.optString("");
                                            // optInt gives 0 when "type" is missing or not
                                            // numeric.
                                            int giftType = data.optInt("type");
                                            // Nothing is cached when the gift id is empty.
                                            if (!TextUtils.isEmpty(giftId)) {
                                                GiftMessageCache.saveGift(giftId, giftType, message.getTargetId());
                                            }
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (message.getConversationType().getValue() == Conversation.ConversationType.SYSTEM.getValue()) {
                        MessageContent messageContent = message.getContent();
                        if (messageContent instanceof TextMessage) {
                            TextMessage txtMsg = (TextMessage) messageContent;
                            String extra = txtMsg.getExtra();
                            if (DebugUtils.isDebug()) {
                                LogUtils.log("","onReceiveMessageListener:extra="+extra);
                            }
                            if (!TextUtils.isEmpty(extra)) {
                                try {
                                    JSONObject json = new JSONObject(extra);
                                    String type = json.optString("type");
                                    // optString returns an empty string for a missing key, so type
                                    // is non-null here.
                                    if (type.equals("friend_request")) {
                                        ChatEventSender.sendRefreshFriendRequest();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return false;

            }
        });
        // Only the portrait click does anything. It posts the user's id, wrapped in StringWrapper,
        // to the default EventBus. Every handler returns false.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // userInfo is dereferenced without a null check.
                EventBus.getDefault().post(new StringWrapper(userInfo.getUserId()));
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String link) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });

        FeedbackAPI.init(this, "", "");
        UMShareAPI.get(this);
        PlatformConfig.setWeixin("", "");

        // Bugly's debug mode follows ChannelConfig.DEBUG_MODE.
        CrashReport.initCrashReport(getApplicationContext(), "", ChannelConfig.DEBUG_MODE);
        BugsnagReactNative.start(this);
        PathUtils.createDirs();
        // The Rx crash detector is only started in debug builds.
        if (DebugUtils.isDebug()) {
            //开启检测
            RxCrashDetector.start();
        }
        ConfigManager.getInstance().fetchConfig();
        // startStatService throws a checked exception. It is logged and not rethrown, so onCreate
        // still completes.
        try {
            StatService.startStatService(this, "", "3.3.1");
        } catch (MtaSDkException e) {
            Log.d("", "" + e);
        }

    }

    /**
     * Looks up the running process whose pid matches this process. It returns null when the system
     * gives no list or when no entry with a non-null name matches.
     */
    private String getProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == android.os.Process.myPid() && info.processName != null) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 用礼物扩展模块替换融云默认的扩展模块
     */
    public void replaceExtensionModule() {
        List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        // The gift module is added only as a replacement. If the list is null or holds no
        // DefaultExtensionModule, nothing is registered.
        if (modules != null) {
            for (IExtensionModule module : modules) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    // Only the first DefaultExtensionModule found is removed.
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new GiftExtensionModule());
            }
        }
    }

    public static CaratApplication getInstance() {
        return instance;
    }
}
