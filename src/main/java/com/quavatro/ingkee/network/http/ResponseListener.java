/*
 * Receives a parsed BaseResult subtype on success, or an error code and message on failure.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.result.BaseResult;

public interface ResponseListener<T extends BaseResult> {
    public void onSuccess(T responseBean);

    public void onError(int errorCode, String error);
}
