/*
 * Lazily builds one shared OkHttpClient for the whole process and hands the same instance to every
 * caller. The first call decides everything: its context supplies the cache directory, and later
 * contexts and URLs do not change the client. Requests pass through the common-parameter
 * interceptor, then the token-refresh interceptor, then, in debug mode, body logging. The
 * cache-time interceptor runs as a network interceptor, so its header changes are what the cache
 * stores.
 */
package cn.quavatro.carat.common.http.client;

import android.content.Context;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.http.cache.CacheProvide;
import cn.quavatro.carat.common.http.interceptor.CacheTimeInterceptor;
import cn.quavatro.carat.common.http.interceptor.CommonParamsInterceptor;
import cn.quavatro.carat.common.http.interceptor.TokenRefreshInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HttpClient 生成类
 * 
 */
public class HttpClientProvider {
    private static final int timeout = 10;//读写超时时长(秒)
    private static final int connectTimeout = 30;//连接超时时长(秒)
    static OkHttpClient client;

    public static OkHttpClient getClient(Context context, String requestUrl) {

        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner check stops two threads that both saw null from building it twice.
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().
                            addNetworkInterceptor(new CacheTimeInterceptor()).
                            addInterceptor(new CommonParamsInterceptor.Builder().build()).
                            addInterceptor(new TokenRefreshInterceptor()).
                            cache(new CacheProvide(context).createCache()).
                            retryOnConnectionFailure(true).
                            connectTimeout(connectTimeout, TimeUnit.SECONDS).
                            readTimeout(timeout, TimeUnit.SECONDS).
                            writeTimeout(timeout,TimeUnit.SECONDS).
                            build();

                    if (ChannelConfig.DEBUG_MODE) {
                        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                        // Added last, so the logger sees the URL after the common parameters have
                        // been appended.
                        okHttpClient = okHttpClient.newBuilder().addInterceptor(loggingInterceptor).build();
                    }
                    client = okHttpClient;
                }
            }
        }
        return client;
    }

}
