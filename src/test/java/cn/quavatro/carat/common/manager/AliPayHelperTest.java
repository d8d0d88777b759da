package cn.quavatro.carat.common.manager;

import cn.quavatro.carat.Idle;
import cn.quavatro.carat.R;
import cn.quavatro.carat.business.view.LaunchActivity;
import cn.quavatro.carat.common.http.BackendRun;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Job 6: the launch screen's Alipay button: the backend's order for goods 11 reaches the cashier.
 * What the cashier's answer leads to (status polling, callbacks) is BridgeMethodsTest's payment case.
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
}
