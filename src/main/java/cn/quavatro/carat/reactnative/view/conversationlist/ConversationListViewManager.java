package cn.quavatro.carat.reactnative.view.conversationlist;

import android.view.View;

import cn.quavatro.carat.reactnative.event.ConversationScreenEvent;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import de.greenrobot.event.EventBus;

/**
 * Gives JS a placeholder for the IM kit's conversation list: mounting it shows the list in the
 * activity's frame_container (ConversationScreenEvent), dropping it hides the list.
 */
public class ConversationListViewManager extends SimpleViewManager<View> {
    public static final String REACT_CLASS = "ConversationListView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected View createViewInstance(ThemedReactContext context) {
        EventBus.getDefault().post(new ConversationScreenEvent(ConversationScreenEvent.TYPE_SHOW,
                ConversationScreenEvent.ROUTE_CONVERSATION_LIST));
        return new View(context);
    }

    @Override
    public void onDropViewInstance(View view) {
        EventBus.getDefault().post(new ConversationScreenEvent(ConversationScreenEvent.TYPE_HIDE,
                ConversationScreenEvent.ROUTE_CONVERSATION_LIST));
    }
}
