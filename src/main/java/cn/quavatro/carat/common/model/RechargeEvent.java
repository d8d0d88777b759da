/*
 * An empty type: posting it conveys nothing beyond the type itself.
 */
package cn.quavatro.carat.common.model;

public class RechargeEvent {
}
