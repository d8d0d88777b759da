/*
 * Starts Alipay purchases. Both methods fill a GoodsEntity, hand it with the ActionCallback and
 * the activity to a new AliPayHelper, and call pay. The caller learns the outcome only through
 * that callback.
 */
package cn.quavatro.carat.reactnative.module;

import android.app.Activity;

import cn.quavatro.carat.common.callback.ActionCallback;
import cn.quavatro.carat.common.manager.AliPayHelper;
import cn.quavatro.carat.common.payment.GoodsEntity;

public class PaymentModule {
    public void purchaseDefaultGoods(Activity activity, ActionCallback callback) {
        GoodsEntity entity = new GoodsEntity();
        // The goods id is fixed and no product_id is set.
        entity.goods_id = 11;
        AliPayHelper helper = new AliPayHelper(entity, callback, activity);
        helper.pay();
    }

    public void purchaseGoods(Activity activity, int goods_id, String product_id, ActionCallback callback) {
        GoodsEntity entity = new GoodsEntity();
        entity.goods_id = goods_id;
        entity.product_id = product_id;
        AliPayHelper helper = new AliPayHelper(entity, callback, activity);
        helper.pay();
    }
}
