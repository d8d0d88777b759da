/*
 * Hooks a conversation fragment calls out to: chat setup, adding a friend, opening settings, and
 * supplying a gift view.
 */
package io.rong.imkit;

import android.view.View;

import io.rong.imkit.fragment.ConversationFragment;

public interface RongChatCallback {

    void initChat(ConversationFragment conversationFragment);

    void addFriend(ConversationFragment conversationFragment);

    void goToSetting(ConversationFragment conversationFragment);

    View getGiftView(ConversationFragment conversationFragment, RongExtension rongExtension);

}
