package com.quavatro.ingkee.network.request;

import com.quavatro.ingkee.network.http.When;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

/**
 * The annotations a request parameter class (IParamEntity) carries, and what ParamParser reads
 * from one: url, query params, body, headers, body type and cache settings.
 */
public class ParamAnnotations {

    /**
     * On the parameter class. bodyType: 0 json as text, 1 json, 2 multipart, 3 file, 4 bytes, 5 single value json.
     * cacheTimeout in ms, for the fresh-cache mode. retryOnTimeout re-sends after socket timeouts.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Api {
        int bodyType() default 1;

        long cacheTimeout() default 0;

        boolean retryOnTimeout() default false;
    }

    /** On a field that goes to the url's query even when the request has a body. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Query {
    }

    /** On a field: when it must not be null (see ParamValidator). */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ParamRule {
        When when() default When.ALWAYS;

        String[] bindParams() default {};
    }

    private final String url;
    private final Map<String, Object> params;
    private final Map<String, Object> body;
    private final Map<String, String> headers;
    private final int bodyType;
    private final long cacheTimeout;
    private final boolean retryOnTimeout;

    ParamAnnotations(String url, Map<String, Object> params, Map<String, Object> body,
                     Map<String, String> headers, int bodyType, long cacheTimeout, boolean retryOnTimeout) {
        this.url = url;
        this.params = params;
        this.body = body;
        this.headers = headers;
        this.bodyType = bodyType;
        this.cacheTimeout = cacheTimeout;
        this.retryOnTimeout = retryOnTimeout;
    }

    /** The url to send: the one built from url and params, as it is. */
    public String buildUrl(String builtUrl) {
        return builtUrl;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getBodyType() {
        return bodyType;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    /** Whether a socket timeout re-sends the request. */
    public boolean isRetryOnTimeout() {
        return retryOnTimeout;
    }

    /** The full url with every parameter, so each distinct request has its own entry. */
    public String getCacheKey() {
        return UrlBuilder.getInstance().build(url, params, body);
    }
}
