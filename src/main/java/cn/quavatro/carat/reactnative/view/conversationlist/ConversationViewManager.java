package cn.quavatro.carat.reactnative.view.conversationlist;

import android.support.v4.app.FragmentActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Gives JS the native conversation (ConversationView) of the current activity's rong:// intent
 * data. Its settings button reaches JS as goToSettings.
 */
public class ConversationViewManager extends SimpleViewManager<ConversationView> {
    public static final String REACT_CLASS = "ConversationView";

    private final ReactApplicationContext reactContext;

    public ConversationViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ConversationView createViewInstance(ThemedReactContext context) {
        return new ConversationView(context, (FragmentActivity) reactContext.getCurrentActivity());
    }

    @Override
    public void onDropViewInstance(ConversationView view) {
        view.release();
    }
}
