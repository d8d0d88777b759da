/*
 * Serializable holder for the logged-in user's profile and tokens from the login call. uid and
 * nickname start null and the ints start at zero; the other strings default to empty.
 */
package cn.quavatro.carat.business.login.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {
    public String uid;
    public int gender;
    public String nickname;
    public String avatar = "";
    public String refresh_token = "";
    public String access_token = "";
    public int register_state;
    public int pay_check;
    public String birthday = "";
    public String city = "";
    public String profession = "";
}
