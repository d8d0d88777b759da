/*
 * Holds a response body and its creation time; setError turns it into a failure by clearing
 * success and storing the message.
 */
package com.quavatro.ingkee.network.http;

public class HttpResponse {
    public boolean fromCache = false;
    public String body;
    public long timestamp;
    public boolean success = true;
    public String errorMessage = "";

    public HttpResponse(String body) {
        this.body = body;
        this.timestamp = System.currentTimeMillis();
    }

    public HttpResponse(String body, long timestamp) {
        this.body = body;
        this.timestamp = timestamp;
    }

    public void setError(String error) {
        this.success = false;
        this.errorMessage = error;
    }
}
