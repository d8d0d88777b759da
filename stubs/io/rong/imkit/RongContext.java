// Stands in for RongCloud's IM kit: the kit's shared state: its event bus, the message templates
// (providers) by content class, the user-info cache and provider, and the conversation behaviour
// listener.
package io.rong.imkit;

import android.util.Log;

import de.greenrobot.event.EventBus;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongContext {
    private static RongContext instance = new RongContext();

    private final EventBus eventBus = new EventBus();
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;

    static void init() {
        instance = new RongContext();
    }

    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** Reads the provider's @ProviderTag; a provider without one is not registered. */
    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            Log.e("RongContext", "registerMessageTemplate: no @ProviderTag on " + provider.getClass().getName());
            return;
        }
        templates.put(tag.messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    synchronized void putUserInfo(UserInfo info) {
        userInfoCache.put(info.getUserId(), info);
    }

    /** The cached user, else what the provider answers (it may answer later through refreshUserInfoCache). */
    public UserInfo getUserInfoFromCache(String userId) {
        UserInfo info;
        synchronized (this) {
            info = userInfoCache.get(userId);
        }
        if (info == null && userInfoProvider != null && userId != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                putUserInfo(info);
            }
        }
        return info;
    }

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }
}
