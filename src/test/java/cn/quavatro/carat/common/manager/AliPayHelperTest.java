package cn.quavatro.carat.common.manager;

import android.app.Activity;
import android.os.Looper;

import cn.quavatro.carat.business.login.presenter.LoginPresenter;
import cn.quavatro.carat.common.http.BackendRun;
import cn.quavatro.carat.common.callback.ActionCallback;
import cn.quavatro.carat.reactnative.module.PaymentModule;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import carat.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: Alipay purchase: order from the backend, PayTask, status polling, callback. */
@RunWith(RobolectricTestRunner.class)
public class AliPayHelperTest {
    private static final String PHONE = "13900000071";
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private static void until(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginPresenter presenter = new LoginPresenter(activity, BackendRun.NO_SCREEN);
        presenter.sendVerificationCode(PHONE);
        until(() -> BackendServer.get().lastCode(PHONE) != null);
        presenter.login(PHONE, BackendServer.get().lastCode(PHONE));
        until(() -> UserManager.getInstance().isLoggedIn());
    }

    private void purchase() {
        events.clear();
        new PaymentModule().purchaseDefaultGoods(activity, new ActionCallback() {
            public void onStart() {
                events.add("success");
            }

            public void onFailure(String message) {
                events.add("failure " + message);
            }

            public void onFinish() {
                events.add("timeout");
            }
        });
    }

    @Test
    public void unpaidFailsAndPaidOrderSucceedsAfterPolling() {
        purchase();
        until(() -> !events.isEmpty());
        assertEquals("[failure resultStatus=6001]", events.toString());
        String unpaid = PayTask.getLastOrderInfo();
        assertTrue(unpaid, unpaid.contains("goods_id=11"));

        PayTask.payNextOrder();
        purchase();
        until(() -> !unpaid.equals(PayTask.getLastOrderInfo()));
        Matcher order = Pattern.compile("out_trade_no=(\\w+)").matcher(PayTask.getLastOrderInfo());
        assertTrue(order.find());
        BackendServer.get().markOrderPaid(order.group(1));
        until(() -> !events.isEmpty());
        assertEquals("[success]", events.toString());
    }
}
