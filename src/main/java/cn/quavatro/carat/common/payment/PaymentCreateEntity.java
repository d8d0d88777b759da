/*
 * Plain holder of a created payment's order id, order info and sign string.
 */
package cn.quavatro.carat.common.payment;

public class PaymentCreateEntity
{
    public String order_id;

    public String order_info;

    public String sign;
}
