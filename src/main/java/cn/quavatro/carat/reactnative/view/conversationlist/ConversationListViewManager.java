package cn.quavatro.carat.reactnative.view.conversationlist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * Gives JS the IM kit's conversation list for the current activity's rong:// intent data, held in
 * a FrameLayout while it is attached to a window.
 */
public class ConversationListViewManager extends SimpleViewManager<FrameLayout> {
    public static final String REACT_CLASS = "ConversationListView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext context) {
        final FragmentActivity activity = (FragmentActivity) context.getCurrentActivity();
        final FrameLayout container = new FrameLayout(context);
        container.setId(View.generateViewId());
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private Fragment fragment;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (fragment == null) {
                    fragment = new ConversationListFragment();
                    activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (fragment != null && !activity.isDestroyed()) {
                    activity.getSupportFragmentManager().beginTransaction().remove(fragment)
                            .commitAllowingStateLoss();
                }
                fragment = null;
            }
        });
        return container;
    }
}
