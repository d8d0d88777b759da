/*
 * Holds the process-wide Retrofit service that HttpRequest sends through. SingletonBuilder.build
 * creates it once under a lock. Until then getInstance returns null, and later build calls return
 * the first instance, ignoring their own url and path. ApiService takes a full url on each call,
 * so the base url set here only satisfies Retrofit's builder.
 */
package cn.quavatro.carat.common.http;

import android.content.Context;
import android.text.TextUtils;

import cn.quavatro.carat.common.http.client.HttpClientProvider;
import cn.quavatro.carat.common.http.converter.StringConverterFactory;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's one Retrofit (over HttpClientProvider's client, bodies as strings), built once by
 * SingletonBuilder; HttpRequest sends through it.
 */
public class HttpUtil {

    /**
     * volatile makes the instance, published inside build's synchronized block, visible to
     * getInstance on other threads.
     */
    private static volatile HttpUtil instance;

    private final String apiPath;
    private final ApiService service;

    /** Requests by full url, answers as the raw body. */
    interface ApiService {
        @GET
        Call<String> get(@Url String url, @HeaderMap Map<String, String> headers);

        @POST
        Call<String> post(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);
    }

    private HttpUtil(Context context, String baseUrl, String apiPath) {
        this.apiPath = apiPath;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + apiPath + "/")
                .client(HttpClientProvider.getClient(context, baseUrl))
                .addConverterFactory(StringConverterFactory.getInstance())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static HttpUtil getInstance() {
        return instance;
    }

    String getApiPath() {
        return apiPath;
    }

    ApiService getService() {
        return service;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static class SingletonBuilder {
        private final Context context;
        private String baseUrl;
        /**
         * Without setApiPath the path stays empty, so the base url becomes just baseUrl plus "/".
         */
        private String apiPath = "";

        public SingletonBuilder(Context context) {
            // Falls back to the given context when getApplicationContext returns null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public SingletonBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public SingletonBuilder setApiPath(String apiPath) {
            this.apiPath = apiPath;
            return this;
        }

        public HttpUtil build() {
            synchronized (HttpUtil.class) {
                // Only the first build constructs; a second builder with another baseUrl still
                // gets the first instance.
                if (instance == null) {
                    instance = new HttpUtil(context, baseUrl, apiPath);
                }
            }
            return instance;
        }
    }
}
