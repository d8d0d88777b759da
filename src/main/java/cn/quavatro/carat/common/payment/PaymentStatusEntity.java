/*
 * Holder of a payment's status as a single integer state field.
 */
package cn.quavatro.carat.common.payment;

public class PaymentStatusEntity
{
    public int    state;
}
