package cn.quavatro.carat.common.manager;

import cn.quavatro.carat.Idle;
import cn.quavatro.carat.R;
import cn.quavatro.carat.business.view.LaunchActivity;
import cn.quavatro.carat.common.callback.ActionCallback;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.http.BackendRun;
import cn.quavatro.carat.common.payment.GoodsEntity;

import carat.backend.BackendServer;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launch screen's Alipay button: the backend's order for goods 11 reaches the cashier.
 * What the cashier's answer leads to (status polling, callbacks) is BridgeMethodsTest's payment case;
 * failed status queries are retried five times, as an unpaid order is.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayHelperTest {

    @Test
    public void aliPayButtonHandsTheBackendsOrderToTheCashier() {
        BackendRun.login();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final String before = String.valueOf(PayTask.getLastOrderInfo());
        Idle.click(launch.findViewById(R.id.ali_pay_btn));
        Idle.until(() -> !before.equals(String.valueOf(PayTask.getLastOrderInfo())));
        assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().contains("goods_id=11"));
    }

    @Test
    public void failedStatusQueriesStopAfterTheRetries() throws InterruptedException {
        BackendRun.login();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        final int[] failures = {0};
        try {
            GoodsEntity goods = new GoodsEntity();
            goods.goods_id = 11;
            PayTask.payNextOrder();
            final String before = String.valueOf(PayTask.getLastOrderInfo());
            new AliPayHelper(goods, new ActionCallback() {
                public void onStart() {
                }

                public void onFailure(String message) {
                    failures[0]++;
                }

                public void onFinish() {
                }
            }, launch).pay();
            Idle.until(() -> !before.equals(String.valueOf(PayTask.getLastOrderInfo())));
            // Paid at the cashier, but every status query is answered with an error.
            ChannelConfig.SERVER_URL = BackendServer.get().url() + BackendServer.API + "/gone";
            Idle.until(() -> {
                clock.advanceTimeBy(2, TimeUnit.SECONDS);
                return failures[0] >= 6;
            });
            // The five retries are spent: no query and no failure follows the sixth.
            for (int i = 0; i < 20; i++) {
                clock.advanceTimeBy(2, TimeUnit.SECONDS);
                Idle.until(() -> true);
                Thread.sleep(50);
            }
            assertEquals(6, failures[0]);
        } finally {
            RxJavaHooks.reset();
        }
    }
}
