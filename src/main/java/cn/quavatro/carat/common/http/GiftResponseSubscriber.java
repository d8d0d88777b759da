package cn.quavatro.carat.common.http;

import cn.quavatro.carat.common.entity.BaseResponseEntity;

import com.quavatro.ingkee.network.http.ErrorCodes;

import rx.Subscriber;

/**
 * Subscriber of a parsed envelope: onSuccess(data) when its code is 0, otherwise
 * onError(code, msg); a failed request or an unreadable answer gives onError(-1, message).
 */
public abstract class GiftResponseSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onError(ErrorCodes.UNKNOWN, e.getMessage());
    }

    @Override
    public void onNext(T t) {
        BaseResponseEntity response = (BaseResponseEntity) t;
        if (response == null) {
            onError(ErrorCodes.UNKNOWN, "");
        } else if (response.isSuccess()) {
            onSuccess(response.data);
        } else {
            onError(response.code, response.msg);
        }
    }

    public abstract void onSuccess(Object data);

    public void onError(int code, String msg) {
    }
}
