/*
 * Callback that SendGiftDialog invokes once the gift message has been inserted into the
 * conversation.
 */
package cn.quavatro.carat.business.im.callback;

public interface OnGiftSentListener {

    void onGiftSent();
}
