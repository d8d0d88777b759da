/*
 * Receives download progress (bytes read, total, fraction, bytes per second) and any download
 * failure.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.Call;

public interface ProgressListener {
    public void onProgress(long progress, long total, float percent, long speed);
    public void onFailure(Call call, Throwable throwable);
}
