/*
 * Builds the request Observable for one upload and reports its outcome two ways. The
 * ResponseListener given to RequestExecutor feeds the UploadListener's onFinish or onError. The
 * returned Observable maps each HttpResult to an HttpResponse with the body and, on failure, the
 * result's message. The UploadListener's onStart fires when the returned Observable is subscribed.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.HttpResponse;
import com.quavatro.ingkee.network.http.RequestExecutor;
import com.quavatro.ingkee.network.http.ResponseListener;
import com.quavatro.ingkee.network.http.result.HttpResult;
import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import java.io.IOException;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Sends one file to its upload address through RequestExecutor (PUT, or POST when the param's
 * method says so) and tells the listener how it went.
 */
public class UploadManager {

    public static Observable<HttpResponse> upload(final UploadListener listener, final ReqUploadParam param) {
        // One task per call, shared by onStart and onError so both name the same upload.
        final UploadTask task = new UploadTask(param);
        ResponseListener<HttpResult> responseListener = new ResponseListener<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                listener.onFinish(result);
            }

            @Override
            public void onError(int errorCode, String error) {
                // Code and text are joined into the IOException's message: code 500 with "fail"
                // gives "500 fail".
                listener.onError(task, error, new IOException(errorCode + " " + error));
            }
        };
        RequestExecutor executor = RequestExecutor.create(null);
        // Only a method equal to POST, ignoring case, posts; any other value, null included, puts.
        Observable<HttpResult> request = "POST".equalsIgnoreCase(param.method)
                ? executor.postWithProgress(param, new HttpResult(), responseListener, null)
                : executor.putWithProgress(param, new HttpResult(), responseListener, null);
        return request
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        listener.onStart(task);
                    }
                })
                .map(new Func1<HttpResult, HttpResponse>() {
                    @Override
                    public HttpResponse call(HttpResult result) {
                        HttpResponse response = new HttpResponse(result.getBody());
                        // HttpResult counts a body without an envelope as success, so a plain
                        // upload answer maps to a response without an error.
                        if (!result.isSuccess()) {
                            response.setError(result.message);
                        }
                        return response;
                    }
                });
    }
}
