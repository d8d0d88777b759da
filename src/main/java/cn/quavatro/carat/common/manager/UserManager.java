/*
 * Singleton that holds the logged-in user in a static field, loaded from PickleCache when the
 * instance is created and written back by saveUser. saveUser also refreshes the user in RongIM's
 * cache. clearUser saves null, which empties both the in-memory copy and the stored one.
 */
package cn.quavatro.carat.common.manager;

import android.text.TextUtils;

import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.common.constant.PreferenceKeys;
import cn.quavatro.carat.common.util.PickleCache;

import com.google.gson.reflect.TypeToken;

/**
 * 用户管理类　单例模式
 */
public class UserManager {

    private static UserEntity currentUser;

    private static class UserHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    private UserManager() {
        currentUser = loadUser();
    }

    public final static UserManager getInstance() {
        return UserHolder.INSTANCE;
    }

    public boolean isLoggedIn() {
        // A stored user with an empty uid still counts as logged out.
        return currentUser != null && !TextUtils.isEmpty(currentUser.uid);
    }

    public UserEntity getUser() {
        return currentUser;
    }

    public static void saveUser(UserEntity user) {
        currentUser = user;
        PickleCache.getPickle().save(PreferenceKeys.userDataPickleKey, user);
        RongCloudHelper.getInstance();
        RongCloudHelper.refreshUserInfo(user);
    }

    public static UserEntity loadUser() {
        return PickleCache.getPickle().readByType(PreferenceKeys.userDataPickleKey, new TypeToken<UserEntity>() {
        }.getType());
    }

    public static void clearUser() {
        saveUser(null);
    }

    /**
     * The uid and token getters return an empty string, not null, when no user is held.
     */
    public String getUid() {
        return currentUser == null ? "" : currentUser.uid;
    }

    public String getRefreshToken() {
        return currentUser == null ? "" : currentUser.refresh_token;
    }

    public String getAccessToken() {
        return currentUser == null ? "" : currentUser.access_token;
    }

}
