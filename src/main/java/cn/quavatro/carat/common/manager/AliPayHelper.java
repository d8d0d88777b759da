/*
 * Runs one Alipay payment for a goods item and reports the outcome to an ActionCallback. pay()
 * asks the backend to create an order, and startPayTask passes its order info to the Alipay SDK on
 * a new thread. The handler receives the SDK result back on the thread that built the helper, and
 * pollPaymentStatus then queries the order until the backend settles it or the retries run out.
 * orderId, set from the create response, links the create step to the polls, and every poll shares
 * retryCount. Paid, failed and timed-out orders end in callback.onStart, onFailure and onFinish
 * respectively.
 */
package cn.quavatro.carat.common.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.quavatro.carat.common.callback.ActionCallback;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.entity.BaseResponseEntity;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.payment.GoodsEntity;
import cn.quavatro.carat.common.payment.PayResult;
import cn.quavatro.carat.common.payment.PaymentCreateEntity;
import cn.quavatro.carat.common.payment.PaymentStatusEntity;
import cn.quavatro.carat.common.payment.ReqPaymentCreateParam;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.network.http.DefaultSubscriber;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 支付宝支付流程
 */
public class AliPayHelper {

    /**
     * Message.what value that routes the SDK result to the handler's single case.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Activity activity;
    private String orderId;
    private GoodsEntity goods;
    /**
     * Polls left after the first one: starting from 5, at most six status queries run, each 2 s
     * after the previous answer, before onPayTimeout.
     */
    private int retryCount = 5;
    private ActionCallback callback;

    public AliPayHelper(GoodsEntity goods, ActionCallback callback, Activity activity) {
        this.goods = goods;
        this.callback = callback;
        this.activity = activity;
    }

    public void pay() {
        // A missing goods item fails at once, before any request is made.
        if (goods == null) {
            onPayError("商品不能为空！");
            return;
        }
        // isResponseValid both filters out a bad create response and reports it through
        // onPayError, so only a response with data reaches doOnNext.
        requestPayment()
                .filter(new Func1<BaseResponseEntity<PaymentCreateEntity>,
                        Boolean>() {
                    @Override
                    public Boolean call(BaseResponseEntity<PaymentCreateEntity> response) {
                        return isResponseValid(response);
                    }
                })
                .doOnNext(new Action1<BaseResponseEntity<PaymentCreateEntity>>() {
                    @Override
                    public void call(BaseResponseEntity<PaymentCreateEntity> response) {
                        // orderId must be stored before the SDK runs, because pollPaymentStatus
                        // returns without querying when it is empty.
                        orderId = response.data.order_id;
                        startPayTask(response.data.order_info);
                    }
                })
                .subscribe(new FailureSubscriber<BaseResponseEntity<PaymentCreateEntity>>
                        ("AliPayHelper:createAliPayment---"));

    }

    /**
     * 1.请求后台支付订单信息
     */
    private Observable<BaseResponseEntity<PaymentCreateEntity>> requestPayment() {
        // The create request sends goods_id, with the fixed values "app" for pay_source and
        // "alipay" for manner, as a JSON body.
        ReqPaymentCreateParam reqPaymentCreateParam = new ReqPaymentCreateParam();
        reqPaymentCreateParam.goods_id = goods.goods_id;
        reqPaymentCreateParam.pay_source = "app";
        reqPaymentCreateParam.manner = "alipay";
        String jsonData = new Gson().toJson(reqPaymentCreateParam);
        return new HttpRequest().path("/payment/alipay")
                .body(RequestBody.create(null, jsonData))
                .post(PaymentCreateEntity.class);
    }

    /**
     * 查询订单支付状态
     */
    private Observable<BaseResponseEntity<PaymentStatusEntity>> queryPaymentStatus() {
        String api = "/payment/order/" + orderId;
        return new HttpRequest().path(api).get(PaymentStatusEntity.class);
    }

    private void startPayTask(String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // A null activity is reported as a failure with an empty message, because PayTask
                // is built from the activity.
                if (activity == null) {
                    onPayError("");
                    return;
                }
                // On the test server the SDK is switched to its sandbox environment before the
                // task is created.
                if (ChannelConfig.IS_TEST_SERVER) {
                    EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
                }
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the user leaves the Alipay screen, which is why this runs on
                // its own thread; the result map is posted back to the handler.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the helper, so the
     * helper must be built on a Looper thread such as the main thread, and handleMessage runs
     * there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (DebugUtils.isDebug()) {
                        Logger.log("", "alipay:payResult=" + payResult.toString());
                    }
                    // Only status 9000 leads on to polling; any other status fails with that
                    // status in the message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        pollPaymentStatus();
                    } else {
                        onPayError("resultStatus=" + resultStatus);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void pollPaymentStatus() {
        // Without an order id there is nothing to query, and no callback fires.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Each poll waits 2000 ms before querying, including the first poll after the SDK returns.
        Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<BaseResponseEntity<PaymentStatusEntity>>>() {
                    @Override
                    public Observable<BaseResponseEntity<PaymentStatusEntity>> call(Long
                                                                                            aLong) {
                        return queryPaymentStatus();
                    }
                })
                .doOnNext(new Action1<BaseResponseEntity<PaymentStatusEntity>>() {
                    @Override
                    public void call(BaseResponseEntity<PaymentStatusEntity> response) {
                        // State 1 succeeds and 2 fails; 0 polls again while retries remain and
                        // otherwise times out; any other state ends without a callback.
                        if (isResponseValid(response)) {
                            if (response.data.state == 1) {
                                onPaySuccess();
                            } else if (response.data.state == 2) {
                                onPayError("");
                            } else if (response.data.state == 0) {
                                if (retryCount > 0) {
                                    pollPaymentStatus();
                                    retryCount--;
                                } else {
                                    onPayTimeout();
                                }
                            }
                        } else if (retryCount > 0) {
                            // For an invalid answer isResponseValid has already called onPayError,
                            // and the order is then polled again while retries remain.
                            pollPaymentStatus();
                            retryCount--;
                        }
                    }
                })
                .subscribe(new FailureSubscriber<BaseResponseEntity<PaymentStatusEntity>>
                        ("AliPayHelper:getPaymentStatus---"));
    }

    /**
     * A response is valid only when it is non-null, has code 0 and has non-null data; any other
     * response also calls onPayError with an empty message, so callers need not.
     */
    private boolean isResponseValid(BaseResponseEntity response) {
        boolean success = (response != null && response.isSuccess() && response.data != null);
        if (!success) {
            onPayError("");
        }
        return success;
    }

    private void onPaySuccess() {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void onPayError(String errorMsg) {
        if (callback != null) {
            callback.onFailure(errorMsg);
        }
    }

    private void onPayTimeout() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * A request that fails (no network, an HTTP error) ends the payment as a bad answer does.
     */
    private class FailureSubscriber<T> extends DefaultSubscriber<T> {
        FailureSubscriber(String message) {
            super(message);
        }

        @Override
        public void onError(Throwable e) {
            onPayError("");
        }
    }

}
