/*
 * Plain parameter holder with a numeric gift_id and a wish string, no behavior.
 */
package cn.quavatro.carat.business.im.param;

public class ReqSendGiftParam  {
    public int gift_id;
    public String wish;
}
