package com.quavatro.ingkee.network.event;

/**
 * Posted on the EventBus when a request to this url timed out.
 */
public class TimeoutEvent {
    public final String url;

    public TimeoutEvent(String url) {
        this.url = url;
    }
}
