/*
 * Holds a diamond balance; the field starts at zero.
 */
package cn.quavatro.carat.business.im.entity;

public class DiamondEntity {
	//钻石数量
	public int diamond = 0;
}
