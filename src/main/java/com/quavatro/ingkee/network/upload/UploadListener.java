/*
 * Receives one upload's events: onStart when its request is subscribed, then onFinish with the
 * result or onError.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.http.result.HttpResult;

/**
 * Callbacks of one upload (UploadManager).
 */
public interface UploadListener {

    void onStart(UploadTask task);

    void onFinish(HttpResult result);

    void onError(UploadTask task, String userInfo, Exception e);
}
