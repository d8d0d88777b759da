package cn.quavatro.carat.business.im.entity;

/**
 * RongCloud token 对象
 */
public class RongCloudTokenEntity {
	
    //用户ID
    public String uid;
    
    //用户token
    public String token;
}
