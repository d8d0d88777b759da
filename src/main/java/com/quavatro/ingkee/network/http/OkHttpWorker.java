/*
 * Builds GET, POST and PUT requests on a shared OkHttpClient and returns them as Observables of
 * HttpResponse, and downloads a URL to a file with progress reports. The request methods go
 * through addHeaders, then CallObservable and OkCallEmitter; nothing is sent until the Observable
 * is subscribed. download instead enqueues at once, on a copy of the client that wraps the body in
 * ProgressResponseBody. The entry points are synchronized on the class and read the static client,
 * which setClient can replace.
 */
package com.quavatro.ingkee.network.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;

class OkHttpWorker {
    private static final String WORK_TAG = "OkHttpWork";

    /**
     * Milliseconds: 10 s to connect, 20 s of inactivity allowed while reading or writing.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final int WRITE_TIMEOUT_MS = 20000;

    public final static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");

    /**
     * TLS comes from UnsafeSslConfig, whose context is initialised with the platform's default
     * managers, and whose verifier defers to the platform's default hostname check.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .sslSocketFactory(UnsafeSslConfig.sslContext.getSocketFactory())
            .hostnameVerifier(UnsafeSslConfig.hostnameVerifier)
            .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Affects only requests built afterwards; Calls already created keep the client they were made
     * with.
     */
    static void setClient(OkHttpClient newClient) {
        client = newClient;
    }

    /**
     * headerParams may be null; retryOnTimeout enables OkCallEmitter's resend after a socket
     * timeout.
     */
    synchronized static Observable<HttpResponse> get(String url, Map<String, String> headerParams, boolean retryOnTimeout) {
        Request request = addHeaders(new Request.Builder(), headerParams)
                .url(url)
                .build();

        Call call = client.newCall(request);

        return CallObservable.of(client, call).setRetryOnTimeout(retryOnTimeout).toObservable();
    }

    synchronized static Observable<HttpResponse> post(String url, RequestBody requestBody, Map<String, String> headerParams, boolean retryOnTimeout) {
        Request request = addHeaders(new Request.Builder(), headerParams)
                .url(url)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);

        return CallObservable.of(client, call).setRetryOnTimeout(retryOnTimeout).toObservable();
    }

    synchronized static Observable<HttpResponse> put(String url, RequestBody requestBody, Map<String, String> headerParams, boolean retryOnTimeout) {
        Request request = addHeaders(new Request.Builder(), headerParams)
                .url(url)
                .put(requestBody)
                .build();

        Call call = client.newCall(request);

        return CallObservable.of(client, call).setRetryOnTimeout(retryOnTimeout).toObservable();
    }

    /**
     * destFilePath is the full file path, and that file is created or overwritten. listener
     * must not be null: it receives progress and every failure.
     */
    static synchronized Call download(String url, final String destFilePath, final ProgressListener listener) {

        // Downloads carry no custom headers.
        Request request = new Request.Builder()
                .url(url)
                .build();

        // A separate client per download, so the progress interceptor sees only this transfer;
        // newBuilder shares the original's connection pool and dispatcher.
        final OkHttpClient clientForDownload = withProgress(client, listener);

        Call call = clientForDownload.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                listener.onFailure(call, exception);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Copies in 1 KiB chunks. An error status leaves the file as it was; an error while
                // copying deletes the partial file. Both go to listener.onFailure.
                byte[] buffer = new byte[1024];
                int len = 0;
                FileOutputStream fileOutputStream = null;
                InputStream inputStream = null;
                try {
                    // A non-2xx status becomes an IOException so it takes the same path as a copy
                    // failure; the file has not been opened yet, so it stays untouched.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    inputStream = response.body().byteStream();

                    // Truncates an existing file; fails if the parent directory does not exist.
                    fileOutputStream = new FileOutputStream(new File(destFilePath));
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }

                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A non-null stream means the file was opened, so the partial file is removed.
                    // Completion has no callback of its own; the last onProgress report marks it.
                    if (fileOutputStream != null) {
                        new File(destFilePath).delete();
                    }
                    listener.onFailure(call, e);
                } finally {
                    // Releases the connection whether or not the copy succeeded.
                    response.close();
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                }
            }
        });

        // Cancelling the returned Call makes the pending request or the copy fail with an
        // IOException, which ends in listener.onFailure.
        return call;
    }

    /**
     * Adds an application interceptor that swaps each response body for a ProgressResponseBody, so
     * reads from it report to progressListener; the passed client is left unchanged.
     */
    static OkHttpClient withProgress(OkHttpClient client, final ProgressListener progressListener){
        return client.newBuilder()
                .addInterceptor(new Interceptor(){
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder().body(
                                new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();
    }

    /**
     * addHeader appends rather than replaces, so a key already on the builder would get a second
     * value. A null map leaves the builder as it is.
     */
    static Request.Builder addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null){
            Iterator<String> keys = headers.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addHeader(key, headers.get(key));
            }
        }

        return builder;
    }
}
