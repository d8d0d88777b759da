package com.quavatro.ingkee.network.http.result;

/**
 * A result for any answer, keeping its body: an envelope counts as BaseResult reads it, any
 * other body (an upload's empty answer, say) as success.
 */
public class HttpResult extends BaseResult {

    private String body = "";

    @Override
    public void setBody(String body) {
        this.body = body;
        super.setBody(body);
        if (!isValid()) {
            setSuccess(true);
            setCode(0);
            message = "";
        }
    }

    public String getBody() {
        return body;
    }
}
