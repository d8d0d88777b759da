package com.quavatro.ingkee.network.http;

/**
 * When a parameter rule ({@link com.quavatro.ingkee.network.request.ParamAnnotations.ParamRule}) asks for a value:
 * ALWAYS, or only together with the parameters it is bound to.
 */
public enum When {
    ALWAYS,
    BIND
}
