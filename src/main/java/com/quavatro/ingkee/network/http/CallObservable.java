/*
 * Wraps an OkHttp call and its client as an RxJava Observable of HttpResponse by handing both,
 * plus the retry flag, to an OkCallEmitter. Set the retry flag before toObservable, because the
 * emitter takes a copy of the boolean at creation.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;

public class CallObservable {

    private OkHttpClient client;
    private Call call;
    private boolean retryOnTimeout = false;

    public CallObservable(OkHttpClient client, Call call) {
        this.client = client;
        this.call = call;
    }
    public static CallObservable of(OkHttpClient client, Call call) {
        return new CallObservable(client, call);
    }

    public CallObservable setRetryOnTimeout(boolean retryOnTimeout) {
        this.retryOnTimeout = retryOnTimeout;
        return this;
    }

    public Observable<HttpResponse> toObservable() {
        // BUFFER mode queues values emitted on OkHttp's callback thread until the subscriber
        // requests them.
        return Observable.create(new OkCallEmitter(client, call, retryOnTimeout),Emitter.BackpressureMode.BUFFER);
    }
}
