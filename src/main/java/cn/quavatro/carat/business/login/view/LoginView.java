/*
 * Screen-side operations for login: a success callback, the loading indicator and clearing the
 * entered code.
 */
package cn.quavatro.carat.business.login.view;

/**
 * 登录view类
 */

public interface LoginView {

    /**
     * 登录成功回调
     */
    void onLoginSuccess();

    void showLoading();

    void hideLoading();

    void clearInputCode();
}
