/*
 * Parameter holder with a single public int field, accept, and no behavior.
 */
package cn.quavatro.carat.business.im.param;

public class ReqGiftReceiverParam {

    public int accept;
}
