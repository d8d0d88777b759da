package com.quavatro.ingkee.network.event;

/**
 * Posted on the EventBus for every answer a request gets: its url, HTTP code and body.
 */
public class ResponseEvent {
    public final String url;
    public final int code;
    public final String body;

    public ResponseEvent(String url, int code, String body) {
        this.url = url;
        this.code = code;
        this.body = body;
    }
}
