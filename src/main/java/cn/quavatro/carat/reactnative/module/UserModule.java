/*
 * Stores the signed-in user sent from JavaScript and keeps the RongCloud connection in step.
 * saveUser and onLogin both build a UserEntity from the ReadableMap, save it through UserManager
 * and then connect RongCloud, in that order. logout clears the stored user before logging out of
 * RongCloud. setRongUserInfo passes uid, nickname and avatar to RongCloudHelper.refreshUserInfo
 * without touching the stored user.
 */
package cn.quavatro.carat.reactnative.module;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.common.manager.RongCloudHelper;
import cn.quavatro.carat.common.manager.UserManager;

import com.facebook.react.bridge.ReadableMap;

import io.rong.imlib.model.UserInfo;

public class UserModule {
    public static final String AVATAR_KEY = "avatar";
    public static final String NICKNAME_KEY = "nickname";
    public static final String GENDER_KEY = "gender";
    public static final String UID_KEY = "uid";
    public static final String REGISTER_STATE_KEY = "register_state";
    public static final String PAY_CHECK_KEY = "pay_check";
    /**
     * The token keys are optional; when either is absent, the currently stored token carries over.
     */
    public static final String ACCESS_TOKEN_KEY = "access_token";
    public static final String REFRESH_TOKEN_KEY = "refresh_token";

    public static final String BIRTHDAY_KEY = "birthday";
    public static final String CITY_KEY = "city";
    public static final String PROFESSION_KEY = "profession";

    public void saveUser(ReadableMap userMap) {
        onLogin(userMap);
    }

    public void onLogin(ReadableMap map) {
        storeUserEntity(map);
        RongCloudHelper.getInstance().connect();
    }

    public void logout() {
        UserManager.getInstance().clearUser();

        //退出融云
        RongCloudHelper.getInstance().logout();
    }

    public void setRongUserInfo(final ReadableMap map) {
        // uid and nickname are read without hasKey checks. A missing or null avatar gives no
        // portrait.
        String avatar = map.hasKey(AVATAR_KEY) ? map.getString(AVATAR_KEY) : null;
        UserInfo info = new UserInfo(map.getString(UID_KEY),
                map.getString(NICKNAME_KEY), avatar == null ? null : Uri.parse(avatar));
        RongCloudHelper.getInstance().refreshUserInfo(info);
    }

    /**
     * Only uid is required, because it is read without a hasKey check. Other keys are copied when
     * present and otherwise left at UserEntity's defaults. Fields missing from the map are not
     * taken from the stored user, except the two tokens.
     */
    private UserEntity buildUserEntity(ReadableMap map) {
        UserEntity userEntity = new UserEntity();
        if(map.hasKey(NICKNAME_KEY)) {
            userEntity.nickname = map.getString(NICKNAME_KEY);
        }

        if(map.hasKey(AVATAR_KEY)) {
            userEntity.avatar = map.getString(AVATAR_KEY);
        }

        if(map.hasKey(GENDER_KEY)) {
            // gender, pay_check and register_state are read with getInt, so JS must send them as
            // numbers.
            userEntity.gender = map.getInt(GENDER_KEY);
        }

        if(map.hasKey(PAY_CHECK_KEY)) {
            userEntity.pay_check = map.getInt(PAY_CHECK_KEY);
        }

        userEntity.uid = map.getString(UID_KEY);

        if(map.hasKey(REGISTER_STATE_KEY)) {
            userEntity.register_state = map.getInt(REGISTER_STATE_KEY);
        }

        if(map.hasKey(ACCESS_TOKEN_KEY)) {
            // For example, if the map has no access_token and UserManager holds a non-empty one,
            // the stored token is kept. If the stored token is empty too, access_token stays
            // unset.
            userEntity.access_token = map.getString(ACCESS_TOKEN_KEY);
        } else if(!TextUtils.isEmpty(UserManager.getInstance().getAccessToken())) {
            userEntity.access_token = UserManager.getInstance().getAccessToken();
        }

        if(map.hasKey(REFRESH_TOKEN_KEY)) {
            userEntity.refresh_token = map.getString(REFRESH_TOKEN_KEY);
        } else if(!TextUtils.isEmpty(UserManager.getInstance().getRefreshToken())) {
            userEntity.refresh_token = UserManager.getInstance().getRefreshToken();
        }

        if(map.hasKey(BIRTHDAY_KEY)) {
            userEntity.birthday = map.getString(BIRTHDAY_KEY);
        }

        if(map.hasKey(CITY_KEY)) {
            userEntity.city = map.getString(CITY_KEY);
        }

        if(map.hasKey(PROFESSION_KEY)) {
            userEntity.profession = map.getString(PROFESSION_KEY);
        }

        return userEntity;
    }

    private void storeUserEntity(ReadableMap map) {
        UserManager.getInstance().saveUser(buildUserEntity(map));
    }
}
