/*
 * Decorates an OkHttp RequestBody: content type and length pass through, and writeTo routes the
 * body through a counting sink. After every chunk written, it posts to the main looper the bytes
 * so far, the total, their fraction and an average rate in bytes per second.
 */
package com.quavatro.ingkee.network.upload;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.network.http.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body so that writing it reports upload progress to the listener, on the main
 * thread, as ProgressResponseBody does for downloads.
 */
public class ProgressBodyWrapper {

    public static RequestBody wrap(final RequestBody body, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = System.currentTimeMillis();
                // The counting sink gets a buffer of its own so the wrapped body writes through
                // it; flush at the end pushes the last buffered bytes to the real sink, and
                // without it they would go neither out nor into the count.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long done = written;
                        // Whole seconds since writeTo began, at least 1, so the rate never divides
                        // by zero: 300000 bytes after 2.7 s gives 2 s and a rate of 150000.
                        final long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
                        // A new Handler on the main looper per chunk, so the listener always runs
                        // on the main thread whatever thread writes the body.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the copies done and total, as written keeps growing while
                                // this runnable waits on the main thread.
                                listener.onProgress(done, total, done * 1.0f / total, done / seconds);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
