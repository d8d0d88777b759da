/*
 * Rewrites the caching headers on network responses so the OkHttp cache keeps them for the number
 * of seconds the request asked for in its Cache-Time header.
 */
package cn.quavatro.carat.common.http.interceptor;

import cn.quavatro.carat.common.http.HttpUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 缓存设置拦截器 ,如果有设置Cache-Time头部， 则在response添加Cache-Control 头部
 * 
 */
public class CacheTimeInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        String cacheTimeStr = request.header("Cache-Time");

        if(!HttpUtil.isEmpty(cacheTimeStr)){
            return response.newBuilder().removeHeader("Pragma").removeHeader("Cache-Control").header("Cache-Control", "max-age="+cacheTimeStr).build();
        }

        return response;
    }
}
