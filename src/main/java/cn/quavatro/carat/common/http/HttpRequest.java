package cn.quavatro.carat.common.http;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.entity.BaseResponseEntity;
import cn.quavatro.carat.common.http.client.ResponseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One request to the app's backend: path (under ChannelConfig.SERVER_URL and the api path of
 * HttpUtil), optional body, then get/post. With a class the answer comes as the parsed envelope
 * on the main thread; post() gives the raw body, call() the Retrofit call (POST when a body is set).
 */
public class HttpRequest {

    /** Marks a request sent without the user's uid and tokens (CommonParamsInterceptor drops it). */
    public static final String NO_AUTH_HEADER = "X-No-Auth";

    private String path = "";
    private RequestBody body;
    private boolean authRequired = true;

    public HttpRequest path(String path) {
        this.path = path;
        return this;
    }

    public HttpRequest body(RequestBody body) {
        this.body = body;
        return this;
    }

    public HttpRequest setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
        return this;
    }

    public <T> Observable<BaseResponseEntity<T>> get(Class<T> responseClass) {
        return parse(send(false), responseClass);
    }

    public <T> Observable<BaseResponseEntity<T>> post(Class<T> responseClass) {
        return parse(send(true), responseClass);
    }

    public Observable<String> post() {
        return send(true).observeOn(AndroidSchedulers.mainThread());
    }

    public Call<String> call() {
        return newCall(body != null);
    }

    private Call<String> newCall(boolean post) {
        String url = ChannelConfig.SERVER_URL + HttpUtil.getInstance().getApiPath() + path;
        Map<String, String> headers = new HashMap<>();
        if (!authRequired) {
            headers.put(NO_AUTH_HEADER, "1");
        }
        HttpUtil.ApiService service = HttpUtil.getInstance().getService();
        return post ? service.post(url, body != null ? body : RequestBody.create(null, new byte[0]), headers)
                : service.get(url, headers);
    }

    private Observable<String> send(final boolean post) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Response<String> response = newCall(post).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                return response.body();
            }
        }).subscribeOn(Schedulers.io());
    }

    @SuppressWarnings("unchecked")
    private <T> Observable<BaseResponseEntity<T>> parse(Observable<String> raw, Class<T> responseClass) {
        Func1<String, Observable<BaseResponseEntity<T>>> parser = (Func1) new ResponseParser<T>(responseClass);
        return raw.flatMap(parser).observeOn(AndroidSchedulers.mainThread());
    }
}
