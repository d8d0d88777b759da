package cn.quavatro.carat.reactnative.view.conversationlist;

import android.net.Uri;
import android.view.View;

import cn.quavatro.carat.reactnative.event.ConversationScreenEvent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import de.greenrobot.event.EventBus;

/**
 * Gives JS a placeholder for a native conversation. Its props name the conversation as its
 * rong:// address does (targetId, title, conversationType, private by default); once they are set,
 * the conversation shows in the activity's frame_container (ConversationScreenEvent), and dropping
 * the view hides it.
 */
public class ConversationViewManager extends SimpleViewManager<View> {
    public static final String REACT_CLASS = "ConversationView";

    private final ReactApplicationContext reactContext;
    /**
     * These props are held by the manager, not by a view, so every view of this manager shares the
     * last values set.
     */
    private String targetId;
    private String title;
    private String conversationType = "private";

    public ConversationViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected View createViewInstance(ThemedReactContext context) {
        return new View(context);
    }

    @ReactProp(name = "targetId")
    public void setTargetId(View view, String targetId) {
        this.targetId = targetId;
    }

    @ReactProp(name = "title")
    public void setTitle(View view, String title) {
        this.title = title;
    }

    @ReactProp(name = "conversationType")
    public void setConversationType(View view, String conversationType) {
        // React Native passes null when JS removes the prop, which restores the private default.
        this.conversationType = conversationType == null ? "private" : conversationType;
    }

    @Override
    protected void onAfterUpdateTransaction(View view) {
        // Nothing is posted until targetId has been set, so a view with only a title or type shows
        // no conversation.
        if (targetId != null) {
            Uri uri = Uri.parse("rong://" + reactContext.getPackageName()).buildUpon()
                    .appendPath("conversation").appendPath(conversationType)
                    .appendQueryParameter("targetId", targetId)
                    .appendQueryParameter("title", title == null ? "" : title).build();
            EventBus.getDefault().post(new ConversationScreenEvent(ConversationScreenEvent.TYPE_SHOW,
                    ConversationScreenEvent.ROUTE_CONVERSATION, uri));
        }
    }

    @Override
    public void onDropViewInstance(View view) {
        EventBus.getDefault().post(new ConversationScreenEvent(ConversationScreenEvent.TYPE_HIDE,
                ConversationScreenEvent.ROUTE_CONVERSATION));
    }
}
