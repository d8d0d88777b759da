package com.quavatro.ingkee.network.http.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of a request's parameter class: the url it goes to and its headers. The subclass's own
 * fields are the parameters (read by ParamParser), its ParamAnnotations.Api the way it is sent.
 */
public abstract class IParamEntity {

    public String requestUrl;

    private Map<String, String> headers = new LinkedHashMap<>();

    protected IParamEntity(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public IParamEntity headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
