package cn.quavatro.carat.reactnative.view.conversationlist;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import cn.quavatro.carat.business.im.gift.GiftView;
import cn.quavatro.carat.common.manager.RongCloudHelper;
import cn.quavatro.carat.reactnative.module.ChatEventSender;

import io.rong.imkit.RongChatCallback;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * Holds the IM kit's conversation for the activity's rong:// intent data while it is attached to a
 * window, and answers the kit's chat callbacks for it.
 */
public class ConversationView extends FrameLayout implements RongChatCallback {
    private final FragmentActivity activity;
    private ConversationFragment fragment;

    public ConversationView(Context context, FragmentActivity activity) {
        super(context);
        this.activity = activity;
        setId(View.generateViewId());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fragment == null) {
            fragment = new ConversationFragment();
            fragment.setRongChatCallback(this);
            activity.getSupportFragmentManager().beginTransaction().add(getId(), fragment).commitAllowingStateLoss();
        }
    }

    /** Takes the conversation away, as when JS removes the view. */
    public void release() {
        if (fragment != null && !activity.isDestroyed()) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        fragment = null;
    }

    /** Opening the chat marks it read, so JS gets the new unread count. */
    @Override
    public void initChat(ConversationFragment conversationFragment) {
        RongCloudHelper.refreshUnreadCount();
    }

    /** The kit shows no add-friend action, so nothing calls this. */
    @Override
    public void addFriend(ConversationFragment conversationFragment) {
    }

    @Override
    public void goToSetting(ConversationFragment conversationFragment) {
        ChatEventSender.sendGoToSettings();
    }

    /** The gift panel for the conversation's target, which the input bar's gift toggle shows. */
    @Override
    public View getGiftView(ConversationFragment conversationFragment, RongExtension rongExtension) {
        return new GiftView(conversationFragment.getContext(), rongExtension.getTargetId());
    }
}
