/*
 * Request fields for creating a payment: manner, pay source and goods id.
 */
package cn.quavatro.carat.common.payment;

public class ReqPaymentCreateParam
{
    /** 支付方式 */
    public String manner;

    public String pay_source;

    /** 商品ID */
    public int    goods_id;
}
