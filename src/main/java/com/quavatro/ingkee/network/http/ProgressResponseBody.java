/*
 * Wraps a response body so every read through source() is counted and reported to a
 * ProgressListener on the Android main thread. Type and length come from the wrapped body, and the
 * bytes pass through unchanged. Reports are throttled to one per 20 ms, plus one whenever the
 * count reaches the total.
 */
package com.quavatro.ingkee.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody originalBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    /**
     * Time and byte count at the last report, used to measure speed between reports; lastTime
     * starting at 0 makes the first read report.
     */
    long lastTime = 0;
    long lastBytes = 0;


    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.originalBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return originalBody.contentType();
    }

    @Override
    public long contentLength() {
        return originalBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached so repeated source() calls share one counting stream.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(originalBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {

            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);

                // End of stream returns -1, which must not be subtracted from the running total.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                // An unknown length (-1) becomes the total read once the stream ends.
                final long contentLength = bytesRead == -1 ? totalRead : originalBody.contentLength();
                final long realRead = totalRead;

                long currentTime = System.currentTimeMillis();

                // 每20ms或读取完成时在主线程回调进度
                if (currentTime - lastTime >= 20 || realRead == contentLength)
                {

                    // In milliseconds, at least 1: 8192 bytes read over 20 ms is reported as
                    // 409600 B/s.
                    long dur = currentTime - lastTime;
                    // Two reports in the same millisecond would otherwise divide by zero.
                    if (dur == 0) {
                        dur++;
                    }

                    final long realSpeed = (realRead - lastBytes) * 1000 / dur;

                    // Runs later on the main thread, so the values are captured in final locals
                    // first.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The fraction is 0 for an unknown length; otherwise read over total,
                            // so 5000 of 20000 bytes gives 0.25.
                            listener.onProgress(realRead, contentLength, contentLength < 0 ? 0 : realRead * 1.0f / contentLength, realSpeed);
                        }
                    });


                    // Taken after posting, so the next interval starts at this report.
                    lastTime = System.currentTimeMillis();
                    lastBytes = realRead;
                }

                return bytesRead;
            }
        };
    }
}
