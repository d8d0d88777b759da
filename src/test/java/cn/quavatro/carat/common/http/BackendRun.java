package cn.quavatro.carat.common.http;

import android.os.Looper;

import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.business.login.presenter.LoginPresenter;
import cn.quavatro.carat.business.login.view.LoginView;
import cn.quavatro.carat.common.manager.UserManager;

import java.util.concurrent.Callable;

import carat.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: waits on the main looper, logs in through the app. */
public final class BackendRun {

    public static final String PHONE = "13900000011";

    /** The application (TestCaratApplication) has pointed the http layer at the stand-in; no user. */
    public static void start() {
        UserManager.clearUser();
    }

    public static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A login screen that is not on show: tests log in through the presenter alone. */
    public static final LoginView NO_SCREEN = new LoginView() {
        public void onLoginSuccess() {
        }

        public void showLoading() {
        }

        public void hideLoading() {
        }

        public void clearInputCode() {
        }
    };

    /**
     * Logs in the way the login screen does: a code to the phone, then phone and code. A user left
     * by an earlier test is cleared first, so the wait ends only on this login's answer.
     */
    public static UserEntity login() {
        start();
        LoginPresenter presenter = new LoginPresenter(null, NO_SCREEN);
        presenter.sendVerificationCode(PHONE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return BackendServer.get().lastCode(PHONE) != null;
            }
        });
        presenter.login(PHONE, BackendServer.get().lastCode(PHONE));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.getInstance().isLoggedIn();
            }
        });
        return UserManager.getInstance().getUser();
    }

    /** Records what a GiftResponseSubscriber gets. */
    public static class Recorder extends GiftResponseSubscriber<Object> {
        public Object data;
        public Integer code;
        public String msg;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            code = 0;
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public Recorder await() {
            BackendRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    return code != null;
                }
            });
            return this;
        }
    }
}
