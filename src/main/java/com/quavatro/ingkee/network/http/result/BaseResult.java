package com.quavatro.ingkee.network.http.result;

import com.quavatro.ingkee.network.http.ErrorCodes;
import com.quavatro.ingkee.network.http.param.IParamEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a RequestExecutor request. The body is read as the envelope
 * {"code":0,"msg":"","data":...}: valid once an envelope arrived, success when its code is 0.
 */
public class BaseResult {

    public boolean success = false;
    public String message = "";
    private int code = ErrorCodes.UNKNOWN;
    private boolean valid = false;
    private boolean fromCache = false;
    private String errorDetail;
    private IParamEntity request;

    public void bindEntity(IParamEntity request) {
        this.request = request;
    }

    /** The parameters this result was requested with. */
    public IParamEntity getRequest() {
        return request;
    }

    public void setBody(String body) {
        try {
            JSONObject json = new JSONObject(body);
            valid = json.has("code");
            code = json.optInt("code", ErrorCodes.UNKNOWN);
            message = json.optString("msg", "");
            success = code == ErrorCodes.SUCCESS;
            if (success) {
                onData(json.isNull("data") ? null : json.get("data").toString());
            }
        } catch (JSONException e) {
            valid = false;
            success = false;
            code = ErrorCodes.UNKNOWN;
            message = e.getMessage();
        }
    }

    /** The envelope's data as JSON text (null when none), for subclasses that read it. */
    protected void onData(String data) {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Whether the server answered with an envelope (success or not). */
    public boolean isValid() {
        return valid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
