/*
 * Serializable record of a sent gift, with a toString that prints every field; GiftMessageProvider
 * uses it as the response type when replying to a gift.
 */
package cn.quavatro.carat.business.im.entity;

import java.io.Serializable;

public class SendGiftEntity implements Serializable{

	/**礼物赠送ID*/
	public String id;
	
	/**礼物ID*/
	public int gift_id;
	
	/**礼物名称*/
	public String name;
	
	/**礼物图标*/
	public String cover_url;
	
	/**礼物类型*/
	public int type;
	
	public String data;
	
	@Override
	public String toString() {
		return "SendGiftEntity:"+ "id=" + id
				+ ", gift_id=" + gift_id+ ", name=" + name
				+ ", cover_url=" + cover_url+ ", type=" + type
				+ ", data=" + data
				;
	}
	
}
