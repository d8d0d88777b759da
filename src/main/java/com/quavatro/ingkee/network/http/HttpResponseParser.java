package com.quavatro.ingkee.network.http;

/**
 * Turns a HttpCache entry ("timestamp\nbody") back into the response it was stored from; no
 * entry gives an empty one.
 */
public class HttpResponseParser {

    public static HttpResponse parse(String cached) {
        int split = cached == null ? -1 : cached.indexOf('\n');
        if (split < 0) {
            return new HttpResponse("", 0);
        }
        return new HttpResponse(cached.substring(split + 1), Long.parseLong(cached.substring(0, split)));
    }
}
