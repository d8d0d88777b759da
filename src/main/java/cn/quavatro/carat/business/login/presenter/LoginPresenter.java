/*
 * Sends the two login network calls: one requests a verification code for a phone number, the
 * other logs in with phone plus code. Each call fills a small request object, serializes it with
 * Gson into a POST body and subscribes at once. It returns the Subscription so the caller can
 * track it. The code request also carries a signature built from the phone, a seconds timestamp
 * and channel constants. A successful login replaces the stored user and then notifies the view.
 */
package cn.quavatro.carat.business.login.presenter;

import android.app.Activity;

import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.business.login.view.LoginView;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.entity.BaseResponseEntity;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.common.util.SdcardUtil;

import com.google.gson.Gson;
import com.quavatro.ingkee.network.http.DefaultSubscriber;

import java.io.Serializable;

import okhttp3.RequestBody;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 登录presenter类
 */

public class LoginPresenter {
    Activity activity;
    LoginView view;

    public LoginPresenter(Activity activity, LoginView view) {
        this.activity = activity;
        this.view = view;

    }

    /**
     * 点击获取验证码
     */
    public Subscription sendVerificationCode(String phone) {
        // The time is in seconds, not milliseconds: 12345678 ms becomes 12345. The same value
        // feeds both the signature and the ctime field, so the two always match.
        long ctime = System.currentTimeMillis() / 1000;

        ReqVerificationCodeParam param = new ReqVerificationCodeParam();
        param.s = buildSign(phone, ctime);
        param.ctime = String.valueOf(ctime);
        param.phone = phone;

        return new HttpRequest().path("/verification_code")
                .body(RequestBody.create(null, new Gson().toJson(param)))
                .post(Object.class)
                .doOnNext(new Action1<BaseResponseEntity>() {
                    @Override
                    public void call(BaseResponseEntity baseResp) {
                        com.quavatro.ingkee.base.utils.log.InkeLog.debug("dev", "sendVerificationCode=" + baseResp.toString());

                    }
                })
                .subscribe(new DefaultSubscriber("verificationCodeBtn---"));
    }


    /**
     * 点击登录接口
     */
    public Subscription login(String phone, String verificationCode) {
        ReqLoginParam param = new ReqLoginParam();
        param.phone = phone;
        // The code is sent as an int, so it must be all digits, and leading zeros vanish: "0427"
        // is sent as 427.
        param.verification_code = Integer.valueOf(verificationCode);
        return new HttpRequest().path("/login")
                .body(RequestBody.create(null, new Gson().toJson(param)))
                .post(UserEntity.class)
                .doOnNext(new Action1<BaseResponseEntity<UserEntity>>() {
                    @Override
                    public void call(BaseResponseEntity<UserEntity> baseResp) {

                        // The old user is cleared before the new one is saved, and the view hears
                        // of success only after the save.
                        UserManager.clearUser();
                        UserManager.saveUser(baseResp.data);
                        view.onLoginSuccess();

                    }
                })
                .subscribe(new DefaultSubscriber("verificationCodeBtn---"));
    }

    /**
     * 生成sign
     */
    private String buildSign(String phone, long ctime) {
        // Joins the phone, the timestamp and three channel constants in this fixed order with no
        // separator, then hashes the result. Changing the order changes the signature.
        StringBuilder signText = new StringBuilder();
        signText.append(phone);
        signText.append(String.valueOf(ctime));
        signText.append(ChannelConfig.DEFAULT_LICENCE_ID);
        signText.append(ChannelConfig.DEFAULT_CLIENT_VERSION);
        signText.append(ChannelConfig.APP_INFO);

        return SdcardUtil.hash(signText.toString());
    }


    class ReqVerificationCodeParam implements Serializable {
        public String s;
        public String ctime;
        public String phone;
    }

    class ReqLoginParam implements Serializable {
        public String phone;
        public int verification_code;
    }
}
