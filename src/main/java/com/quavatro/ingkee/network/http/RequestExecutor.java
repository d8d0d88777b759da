/*
 * Runs HTTP requests as RxJava observables and writes the responses into caller-supplied result
 * objects. A get, post or put method records the verb in requestType. Then request stores the
 * cache mode and progress listener, parses the parameter entity into ParamAnnotations on a
 * computation thread, and lets executeByMode combine a network fetch with cache reads. Each
 * HttpResponse is written into the same result object, errors become a failed result, and the
 * callback runs on the main thread. The verb, mode and listener live in fields that are read
 * later, when the pipeline runs, so an instance should carry one request at a time.
 */
package com.quavatro.ingkee.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Joiner;
import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.quavatro.ingkee.network.cache.HttpCache;
import com.quavatro.ingkee.network.request.ParamAnnotations;
import com.quavatro.ingkee.network.request.ParamParser;
import com.quavatro.ingkee.network.request.UrlBuilder;
import com.quavatro.ingkee.network.http.result.BaseResult;
import com.quavatro.ingkee.network.http.result.EntityResult;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.upload.ProgressBodyWrapper;

import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * HTTP请求执行器
 */
public final class RequestExecutor {

    private final String TAG = RequestExecutor.class.getName();

    /**
     * Cache modes compared against cacheMode in executeByMode; the value 3 (serve fresh cache,
     * else network) is tested there as a bare literal.
     */
    private final byte NETWORK_ONLY = 0x0;
    private final byte CACHE_AND_NETWORK = 0x1;
    private final byte NETWORK_THEN_CACHE = 0x2;

    /**
     * 0 is GET, 1 is POST and 2 is PUT; fetch reads it when the observable runs, not when the
     * method is called.
     */
    private byte requestType;
    private byte cacheMode;
    private Context context;
    private ProgressListener progressListener;

    private RequestExecutor(Context context) {
        this.context = context;
    }

    /**
     * Returns a new executor on every call, so executors share only the static client and
     * HttpCache.
     */
    public synchronized static RequestExecutor create(Context context) {

        return new RequestExecutor(context);
    }

    public <E> Observable<EntityResult<E>> get(
            IParamEntity params, EntityResult<E> entity,
            ResponseListener<EntityResult<E>> callback, byte cacheMode) {

        // Marks GET, so fetch puts the body parameters into the URL instead of building a request
        // body.
        requestType = 0;
        return request(params, entity, callback, null, cacheMode);
    }

    public <T extends BaseResult> Observable<T> get(
            IParamEntity params, T entity,
            ResponseListener<T> callback, byte cacheMode) {

        requestType = 0;
        return request(params, entity, callback, null, cacheMode);
    }

    public <E> Observable<EntityResult<E>> post(
            IParamEntity params, EntityResult<E> entity,
            ResponseListener<EntityResult<E>> callback, byte cacheMode) {

        requestType = 1;
        return request(params, entity, callback, null, cacheMode);
    }

    public <E> Observable<EntityResult<E>> postWithProgress(
            IParamEntity params, EntityResult<E> entity,
            ResponseListener<EntityResult<E>> callback,
            ProgressListener progressListener, byte cacheMode) {

        requestType = 1;
        return request(params, entity, callback, progressListener, cacheMode);
    }

    public <T extends BaseResult> Observable<T> post(
            IParamEntity params, T entity,
            ResponseListener<T> callback, byte cacheMode) {

        requestType = 1;
        return request(params, entity, callback, null, cacheMode);
    }

    public <T extends BaseResult> Observable<T> postWithProgress(
            IParamEntity params, T entity,
            ResponseListener<T> callback, ProgressListener listener) {

        requestType = 1;
        // This overload takes no cache mode and always goes to the network only.
        return request(params, entity, callback, listener, NETWORK_ONLY);
    }

    public <T extends BaseResult> Observable<T> putWithProgress(
            IParamEntity params, T entity,
            ResponseListener<T> callback, ProgressListener listener) {

        // Marks PUT; fetch builds the body exactly as for POST.
        requestType = 2;
        return request(params, entity, callback, listener, NETWORK_ONLY);
    }

    public <T extends BaseResult> Observable<T> request(
            IParamEntity params, final T result,
            final ResponseListener<T> callback, ProgressListener listener, byte cacheMode) {

        // Stored on the instance because executeByMode, resultTransformer and fetch read these
        // later on the computation thread.
        this.cacheMode = cacheMode;
        this.progressListener = listener;
        // Bound before the pipeline starts, so the result carries the original parameters even
        // when the request fails.
        result.bindEntity(params);
        return Observable
                .just(params)
                .observeOn(Schedulers.computation())
                .map(new Func1<IParamEntity, ParamAnnotations>() {
                    @Override
                    public ParamAnnotations call(IParamEntity entity) {
                        return ParamParser.parse(entity);
                    }
                })
                .flatMap(new Func1<ParamAnnotations, Observable<T>>() {
                    @Override
                    public Observable<T> call(ParamAnnotations params) {
                        return executeByMode(params, result);
                    }
                })
                .onErrorReturn(new ResultErrorHandler<T>() {
                    @Override
                    public T fallback(Throwable throwable) {
                        result.message = throwable.getMessage();
                        result.setCode(ErrorCodes.UNKNOWN);
                        result.setErrorDetail(Joiner.on("")
                                .useForNull("NULL").join(throwable.getClass().getName(), throwable.getMessage()));
                        result.setSuccess(false);
                        if (RequestExecutor.this.progressListener != null) {
                            // The listener gets no Call here, only the throwable.
                            RequestExecutor.this.progressListener.onFailure(null, throwable);
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<T>() {
                    @Override
                    public void call(T result) {
                        deliver(result);
                    }

                    public void deliver(T result) {
                        if (callback != null) {
                            // Any result that is not a success reaches onError with its code and
                            // message, whatever isValid returns.
                            if (result.isSuccess()) {
                                callback.onSuccess(result);
                            } else if (!result.isValid()) {
                                callback.onError(result.getCode(), result.message);
                            } else {
                                callback.onError(result.getCode(), result.message);
                            }
                        }
                    }
                });
    }

    // 按缓存模式组合缓存读取与网络请求
    private <T extends BaseResult> Observable<T> executeByMode(
            final ParamAnnotations params, final T result) {
        // Mode 1 merges cache and network, so the callback can fire twice, once per source. Mode 2
        // tries the network first and takes the first result that is successful or valid. If
        // neither source yields one, first() raises an error, which onErrorReturn turns into
        // UNKNOWN. Mode 3 reads the cache first and keeps it only if fresh. For example, with a
        // 60000 ms timeout, a body cached 30000 ms ago is served and the network is never
        // subscribed. Any other mode fetches from the network alone.
        return CACHE_AND_NETWORK == cacheMode ?
                Observable.merge(loadCache(params), fetch(params))
                        .compose(resultTransformer(result, params)) : NETWORK_THEN_CACHE == cacheMode ?
                Observable.concat(fetch(params), loadCache(params))
                        .compose(resultTransformer(result, params))
                        .first(new Func1<T, Boolean>() {
                            @Override
                            public Boolean call(T t) {
                                return isComplete(t);
                            }

                            public Boolean isComplete(T t) {
                                return (t.isSuccess() || t.isValid());
                            }
                        }) : 3 == cacheMode ?
                Observable.concat(loadCache(params), fetch(params))
                        .takeFirst(new Func1<HttpResponse, Boolean>() {
                            @Override
                            public Boolean call(HttpResponse response) {
                                return isFreshCache(response);
                            }

                            public Boolean isFreshCache(HttpResponse response) {
                                return null != response
                                        && !StringUtils.isEmpty(response.body)
                                        && (System.currentTimeMillis() - response.timestamp)
                                        < params.getCacheTimeout();
                            }
                        })
                        .compose(resultTransformer(result, params)) :
                fetch(params).compose(resultTransformer(result, params));
    }

    /**
     * Every response writes into the same result object, so a later emission overwrites fields set
     * by an earlier one.
     */
    private <T extends BaseResult> Observable.Transformer<HttpResponse, T> resultTransformer(final T result, final ParamAnnotations params) {
        return new Observable.Transformer<HttpResponse, T>() {
            @Override
            public Observable<T> call(Observable<HttpResponse> httpResponse) {
                return httpResponse.map(new Func1<HttpResponse, T>() {
                    @Override
                    public T call(HttpResponse response) {
                        return applyResponse(response);
                    }

                    public T applyResponse(HttpResponse response) {

                        if (!response.success) {
                            result.success = false;
                            result.message = response.errorMessage;
                        } else {
                            result.setBody(response.body);
                            result.setFromCache(response.fromCache);
                        }

                        // Only network responses that succeeded are saved, and never in
                        // NETWORK_ONLY mode. Cache hits are flagged fromCache, so they are not
                        // written back.
                        if (!response.fromCache &&
                                result.isSuccess() && cacheMode != NETWORK_ONLY) {
                            saveCache(result, params, response.body);
                        }

                        return result;
                    }
                });
            }
        };
    }

    /**
     * Builds the network observable for the recorded verb; results are moved back onto the
     * computation thread for the mapping that follows.
     */
    private <T extends BaseResult> Observable<HttpResponse> fetch(ParamAnnotations params) {

        Observable<HttpResponse> observable;

        if (requestType == 0) {

            // For GET, the body map is passed to UrlBuilder along with the query parameters; POST
            // and PUT pass only getParams.
            String url = params.buildUrl(UrlBuilder.getInstance().build(params.getUrl(), params.getParams(), params.getBody()));

            observable = OkHttpWorker
                    .get(url, params.getHeaders(), params.isRetryOnTimeout())
                    .observeOn(Schedulers.computation());

        } else {

            // Convert request parameters into request body
            RequestBody requestBody = null;

            // bodyType picks the encoding: 1 JSON, 0 plain JSON, 2 multipart, 3 file, 4 byte
            // array, 5 single-value JSON.
            if (1 == params.getBodyType()) {
                requestBody = RequestBodyFactory.toJsonBody(params.getBody());
            } else if (params.getBodyType() == 0) {
                requestBody = RequestBodyFactory.toPlainJsonBody(params.getBody());
            } else if (2 == params.getBodyType()) {
                requestBody = RequestBodyFactory.toMultipartBody(params.getBody());
            } else if (3 == params.getBodyType()) {
                requestBody = RequestBodyFactory.toFileBody(params.getBody());
            } else if (4 == params.getBodyType()) {
                requestBody = RequestBodyFactory.toByteArrayBody(params.getBody());
            } else if (5 == params.getBodyType()) {
                requestBody = RequestBodyFactory.toSingleValueJsonBody(params.getBody());
            }

            // Wrapping reports upload progress and goes around whichever body was chosen above.
            if (null != progressListener) {
                requestBody = ProgressBodyWrapper.wrap(requestBody, progressListener);
            }

            if (1 == requestType) {
                Log.d(TAG, "call: body" + requestBody.toString());
                String url = params.buildUrl(UrlBuilder.getInstance().build(params.getUrl(), params.getParams()));

                observable = OkHttpWorker
                        .post(url, requestBody, params.getHeaders(), params.isRetryOnTimeout())
                        .observeOn(Schedulers.computation());

            } else if (2 == requestType) {
                Log.d(TAG, "call: body" + requestBody.toString());
                String url = params.buildUrl(UrlBuilder.getInstance().build(params.getUrl(), params.getParams()));
                observable = OkHttpWorker.put(url, requestBody, params.getHeaders(), params.isRetryOnTimeout()).observeOn(Schedulers.computation());
            } else {
                // Thrown inside flatMap, so it reaches onErrorReturn and the caller sees a failed
                // result with UNKNOWN.
                throw new IllegalArgumentException("不能识别的请求类型");
            }
        }

        return observable;
    }

    // Save cache Helper
    private <T extends BaseResult> void saveCache(T result, ParamAnnotations params, String body) {

        // Empty bodies are never cached, and a failure to write is only logged so the response
        // still reaches the caller.
        if (!TextUtils.isEmpty(body)) {
            try {
                if (result.isSuccess()) {
                    HttpCache.put(params.getCacheKey(), body);
                }
            } catch (Exception ex) {
                Log.e(TAG, "saveCache: " + ex.getMessage());
            }
        }
    }

    private Observable<HttpResponse> loadCache(final ParamAnnotations params) {
        // fromCallable defers the read until subscription. In mode 3, the cache is therefore read
        // only when concat reaches it.
        return Observable
                .fromCallable(new Callable<HttpResponse>() {
                    @Override
                    public HttpResponse call() throws Exception {
                        return readCacheValue();
                    }

                    public HttpResponse readCacheValue() throws Exception {
                        return readCache(params.getCacheKey());
                    }
                })
                .filter(new Func1<HttpResponse, Boolean>() {
                    @Override
                    public Boolean call(HttpResponse response) {
                        return isNonEmpty(response);
                    }

                    public Boolean isNonEmpty(HttpResponse response) {
                        return (null != response && !TextUtils.isEmpty(response.body));
                    }
                });
    }

    // Load cache Helper
    private HttpResponse readCache(String key) {

        HttpResponse response = HttpResponseParser.parse(HttpCache.get(key));
        // Marks the response as cached so resultTransformer sets fromCache and skips saving it
        // again.
        response.fromCache = true;
        return response;
    }


    /**
     * 清空缓存
     */
    public void clearCache() {
        // Clears the shared cache, so every executor instance loses its cached responses.
        HttpCache.clear();
    }

    /**
     * @param url      地址
     * @param filePath 文件路径
     * @param listener 进度回调
     * @return okhttp3.Call
     */
    public Call buildCall(String url, String filePath, ProgressListener listener) {
        // Download calls bypass the Rx pipeline, the cache and the result mapping; the caller gets
        // the okhttp Call.
        return OkHttpWorker.download(url, filePath, listener);
    }

    /**
     * Gets client.
     *
     * @return the client
     */
    public static OkHttpClient getClient() {
        // The client is static on OkHttpWorker, so every executor uses the same one.
        return OkHttpWorker.client;
    }

    /**
     * Sets client.
     *
     * @param client the client
     */
    public static void setClient(OkHttpClient client) {
        // Replaces the client for all executors, including requests built after this call.
        OkHttpWorker.setClient(client);
    }
}
