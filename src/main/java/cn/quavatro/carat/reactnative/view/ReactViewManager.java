package cn.quavatro.carat.reactnative.view;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import cn.quavatro.carat.reactnative.view.conversationlist.ConversationView;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * Shows and hides the native conversation screens over the React view: the IM kit's list, and a
 * ConversationView holding the kit's conversation. Both are for the activity's rong:// intent data
 * at the time they are shown.
 */
public class ReactViewManager {
    private final FragmentActivity activity;
    private ConversationListFragment conversationListFragment;
    private ConversationView conversationView;

    public ReactViewManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showConversationList(int containerId) {
        hideConversationList();
        conversationListFragment = new ConversationListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(containerId, conversationListFragment)
                .commitAllowingStateLoss();
    }

    public void showConversation(int containerId) {
        hideConversation();
        conversationView = new ConversationView(activity, activity);
        ((ViewGroup) activity.findViewById(containerId)).addView(conversationView);
    }

    public void hideConversationList() {
        if (conversationListFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(conversationListFragment)
                    .commitAllowingStateLoss();
            conversationListFragment = null;
        }
    }

    public void hideConversation() {
        if (conversationView != null) {
            conversationView.release();
            if (conversationView.getParent() != null) {
                ((ViewGroup) conversationView.getParent()).removeView(conversationView);
            }
            conversationView = null;
        }
    }
}
