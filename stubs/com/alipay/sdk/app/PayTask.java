// Stand-in for Alipay's PayTask (com.alipay.sdk.app). The served SDK (alipaysdk-android) hands the
// order to the Alipay app or to Alipay's web cashier and waits for the user there; neither exists
// under Robolectric. This one is a billing stand-in: it records the order it is handed and answers
// unpaid (resultStatus 6001, the user left the cashier). Only a test's own call to payNextOrder()
// makes the next payV2 answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean payNext;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Test-only: the next payV2 call answers 9000, as if the user paid in the cashier. */
    public static void payNextOrder() {
        payNext = true;
    }

    /** The order info the last payV2 call was handed. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        boolean paid = payNext;
        payNext = false;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "paid (set by a test)" : "no Alipay cashier here: not paid");
        Log.d("PayTask", "payV2 sandbox=" + EnvUtils.isSandBox() + " -> " + result);
        return result;
    }
}
