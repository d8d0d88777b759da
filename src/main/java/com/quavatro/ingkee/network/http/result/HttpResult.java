package com.quavatro.ingkee.network.http.result;

import com.quavatro.ingkee.network.http.ErrorCodes;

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
            setCode(ErrorCodes.SUCCESS);
            message = "";
        }
    }

    public String getBody() {
        return body;
    }
}
