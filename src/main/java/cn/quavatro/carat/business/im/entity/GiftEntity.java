/*
 * One selectable gift: id, name, cover image, diamond price and type.
 */
package cn.quavatro.carat.business.im.entity;

/**
 * 礼物信息
 */
public class GiftEntity {

	public int id;

	public String name;

	public String coverUrl;

	public int diamond;
	
	public int type;
}
