/*
 * Serializable holder for one goods item: its id, charge amount, mapped diamond count and product
 * id.
 */
package cn.quavatro.carat.common.payment;

import java.io.Serializable;

public class GoodsEntity implements Serializable
{
    /** 商品ID */
    public int goods_id;

    /** 充值金额 */
    public float amount;

    /** 对应钻石 */
    public int diamond;

    public String product_id;
}
