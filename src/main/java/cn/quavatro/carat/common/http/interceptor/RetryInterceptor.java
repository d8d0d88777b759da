/*
 * Retries a request by switching its host when the call fails with an exception. A failed attempt
 * shows up as a null response. The URL then toggles between the base host and the first alternate
 * host that differs from it, until a response arrives or the retry count runs out, in which case
 * an IOException is thrown. HTTP error statuses still return a response and are not retried.
 */
package cn.quavatro.carat.common.http.interceptor;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重试拦截器
 *
 */
public class RetryInterceptor implements Interceptor {
    int maxRetries = 3;
    String baseHost;//基础host
    List<String> alternateHosts;//备选Host

    public RetryInterceptor(String baseHost,List<String> alternateHosts){
        this.baseHost = baseHost;
        this.alternateHosts = alternateHosts;
        maxRetries = 3;
    }

    public RetryInterceptor(String baseHost,List<String> alternateHosts, int maxRetry){
        this.baseHost = baseHost;
        this.alternateHosts = alternateHosts;
        this.maxRetries = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = proceedSafely(chain,request);
        String url  = request.url().toString();
        int tryCount = 0;
        // With maxRetries = 3 the loop runs for tryCount 0 through 3, so up to four retries follow
        // the first attempt, five calls in all.
        while (response == null && tryCount <= maxRetries) {
            url = replaceHost(url);

            //替换url
            request = request.newBuilder().url(url).build();

            Log.d("intercept", "Request is not successful - " + tryCount);

            response = proceedSafely(chain,request);

            tryCount++;
        }
        if(response != null){
            return  response;
        }else {
            throw new IOException();
        }
    }

    private Response proceedSafely(Chain chain, Request request) {
        Response response = null;
        try{
            // Any exception, not just IOException, is turned into null here, and the caller treats
            // null as a failure to retry.
            response = chain.proceed(request);
        }catch (Exception e){

        }

        return response;
    }

    private String replaceHost(String url){
        if(alternateHosts == null || alternateHosts.size() == 0){
            return url;
        }
        //默认用第一个host替换
        if(url.contains(baseHost)){
            for(String host : alternateHosts){
                if(!baseHost.equals(host)){
                    url = url.replace(baseHost,host);
                    return url;
                }
            }
        }else {
            for(String host : alternateHosts){
                if(url.contains(host)){
                    url = url.replace(host,baseHost);
                    return url;
                }
            }
        }
        return url;
    }
}
