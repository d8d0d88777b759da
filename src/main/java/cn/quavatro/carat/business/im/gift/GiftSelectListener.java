/*
 * Callback for a gift picked in the list, passing its entity.
 */
package cn.quavatro.carat.business.im.gift;

import cn.quavatro.carat.business.im.entity.GiftEntity;

public interface GiftSelectListener {

    void onGiftSelected(GiftEntity gift);
}
