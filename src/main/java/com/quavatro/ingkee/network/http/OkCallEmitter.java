/*
 * Runs an OkHttp call asynchronously and pushes its outcome into an RxJava emitter as one
 * HttpResponse. Network and body-read failures arrive as values with success false; onError and
 * onCompleted are not called here. On a socket timeout it can resend the request on a new call and
 * swaps the call field, so cancellation reaches the newest attempt. Each finished response and
 * each timeout is also posted on the default EventBus.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.event.ResponseEvent;
import com.quavatro.ingkee.network.event.TimeoutEvent;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class OkCallEmitter implements Action1<Emitter<HttpResponse>> {
    private OkHttpClient client;
    private Call call;
    /**
     * retryCount is not reset, so one emitter allows at most 10 resends in total.
     */
    private final int maxRetries = 10;
    /**
     * True only for the two-argument constructor; CallObservable always passes its own flag, which
     * defaults to false.
     */
    private boolean retryOnTimeout = true;
    private int retryCount = 0;

    public OkCallEmitter(OkHttpClient client, Call call) {
        super();
        this.call = call;
        this.client = client;
    }
    public OkCallEmitter(OkHttpClient client, Call call, boolean retryOnTimeout) {
        super();
        this.call = call;
        this.client = client;
        this.retryOnTimeout = retryOnTimeout;
    }

    @Override
    public void call(Emitter<HttpResponse> emitter) {
        enqueue(emitter);
    }

    public void enqueue(final Emitter<HttpResponse> emitter){
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                // 超时后重新发起请求，最多重试maxRetries次
                if (exception instanceof SocketTimeoutException && retryOnTimeout && retryCount < maxRetries) {
                    retryCount ++;
                    // An OkHttp Call runs only once, so a fresh Call is built from the same
                    // request and stored so the cancellation below targets it. The same callback
                    // is reused for it.
                    OkCallEmitter.this.call = client.newCall(call.request());
                    OkCallEmitter.this.call.enqueue(this);
                } else {
                    HttpResponse httpResponse = new HttpResponse("");
                    httpResponse.setError(exception.getMessage());

                    emitter.onNext(httpResponse);
                }

                // Posted on every timeout, including retried ones, so one request can produce
                // several TimeoutEvents.
                if (exception instanceof SocketTimeoutException) {
                    de.greenrobot.event.EventBus.getDefault().post(new TimeoutEvent(call.request().url().toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString;
                try {
                    responseString = response.body().string();
                } catch (IOException e) {
                    // A body cut off or timed out midway is a failure like any other.
                    onFailure(call, e);
                    return;
                }
                // Emitted whatever the HTTP status, so a 500 body still arrives with success true.
                emitter.onNext(new HttpResponse(responseString));

                de.greenrobot.event.EventBus.getDefault().post(new ResponseEvent(call.request().url().toString(), response.code(), responseString));
            }
        };

        emitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                // Reads the field rather than the captured call, so unsubscribing after a retry
                // cancels the live attempt.
                OkCallEmitter.this.call.cancel();
            }
        });

        call.enqueue(callback);
    }
}
