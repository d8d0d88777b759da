/*
 * Exercises RequestExecutor over real HTTP: against the BackendServer on a loopback port, and
 * against throwaway loopback sockets from serve() that stay silent, pace their answer or cut it
 * short. The param classes build URLs with api() and carry the fields each endpoint reads. Answer
 * and Download collect listener callbacks and wait for them. The upload test must call in order:
 * request a code, read it back with lastCode, log in, get an upload token for that user, then PUT
 * the file. The timeout test swaps the shared static OkHttpClient and puts it back in finally,
 * because the other tests use the same client.
 */
package com.quavatro.ingkee.network;

import android.app.Application;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.network.http.ProgressListener;
import com.quavatro.ingkee.network.http.RequestExecutor;
import com.quavatro.ingkee.network.http.ResponseListener;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.result.BaseResult;
import com.quavatro.ingkee.network.http.result.EntityResult;
import com.quavatro.ingkee.network.http.result.HttpResult;
import com.quavatro.ingkee.network.request.ParamAnnotations;
import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import cn.quavatro.carat.business.im.entity.GiftEntity;
import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.common.upload.entity.UploadTokenResponseEntity;
import carat.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import rx.Subscription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static cn.quavatro.carat.Idle.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RequestExecutor against the backend stand-in (network only, cache, post, upload with progress). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestExecutorTest {

    /**
     * Every call goes through BackendServer.get(), so the first param built starts the shared
     * server, and every param points at its one loopback port.
     */
    static String api(String path) {
        return BackendServer.get().url() + "/api/v1" + path;
    }

    /**
     * GET /api/v1/gifts on BackendServer answers its three fixed gifts with Rose first, which is
     * what the cache test counts on.
     */
    @ParamAnnotations.Api(cacheTimeout = 60000)
    static class GiftsParam extends IParamEntity {
        GiftsParam() {
            super(api("/gifts"));
        }
    }

    /**
     * BackendServer reads the phone from the JSON body's "phone" key; when it is missing or empty,
     * the server answers envelope code 400 and stores no code.
     */
    static class CodeParam extends IParamEntity {
        String phone;

        CodeParam(String phone) {
            super(api("/verification_code"));
            this.phone = phone;
        }
    }

    static class LoginParam extends IParamEntity {
        String phone;
        /**
         * Held as an int, so a code loses its leading zeros: a sent "0042" goes as 42.
         * BackendServer's login still matches it, since it compares Integer.parseInt("0042") = 42
         * with (int) Double.parseDouble("42") = 42.
         */
        int verification_code;

        LoginParam(String phone, int code) {
            super(api("/login"));
            this.phone = phone;
            this.verification_code = code;
        }
    }

    static class TokenParam extends IParamEntity {
        /**
         * BackendServer authorizes from the query's uid and access_token, not from the body. It
         * answers 604 when the token is not that user's, and also when the uid in the path is some
         * other user.
         */
        @ParamAnnotations.Query
        String uid;
        @ParamAnnotations.Query
        String access_token;
        /**
         * One resource entry, so BackendServer answers exactly one upload address; an empty list
         * would get 400. Type "image" makes the address's content type image/jpeg, and the server
         * never reads length.
         */
        List<Map<String, Object>> resource;

        TokenParam(UserEntity user, long length) {
            super(api("/users/" + user.uid + "/files/upload_token"));
            uid = user.uid;
            access_token = user.access_token;
            Map<String, Object> file = new HashMap<>();
            file.put("type", "image");
            file.put("length", length);
            resource = Collections.singletonList(file);
        }
    }

    /**
     * The timeout test relies on this param's request being sent again after a read timeout, which
     * shows up as a second connection to the silent server.
     */
    @ParamAnnotations.Api(retryOnTimeout = true)
    static class RetriedParam extends IParamEntity {
        RetriedParam(String url) {
            super(url);
        }
    }

    /**
     * A loopback server: it counts the connections and answers each request with the parts,
     * pauseMs apart, then closes the connection; with no parts it never answers.
     */
    static String serve(final AtomicInteger connections, final long pauseMs, final String... parts) throws Exception {
        // Port 0 lets the system pick a free port; 50 is the backlog, and binding to loopback
        // keeps the server local.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepted sockets stay referenced here. With no parts they are never closed, so the
        // client sees an open, silent connection until its read timeout.
        final List<Socket> open = new ArrayList<>();
        Thread thread = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        open.add(socket);
                        // Counted as soon as the connection is accepted, before anything is read,
                        // so a connection that is never answered still counts.
                        connections.incrementAndGet();
                        if (parts.length > 0) {
                            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            // Reads header lines up to the blank line that ends them; any request
                            // body is left unread.
                            while (!request.readLine().isEmpty()) {
                            }
                            OutputStream out = socket.getOutputStream();
                            for (String part : parts) {
                                // The pause comes before every part, the first one too: with
                                // pauseMs 50 and six parts, the answer takes some 300 ms.
                                Thread.sleep(pauseMs);
                                out.write(part.getBytes("UTF-8"));
                                out.flush();
                            }
                            // Closing after the last part ends the body there, so parts holding
                            // fewer bytes than their Content-Length give the client a cut body.
                            socket.close();
                        }
                    }
                } catch (Exception e) {
                    // the connection broke: the client gave up on it
                }
            }
        };
        // Daemon, so a thread blocked in accept() does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        // The URL points at the root path; the server never looks at the path anyway.
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/";
    }

    /** Collects what the listener gets; runs the main looper until the answer is there. */
    static class Answer<T extends BaseResult> implements ResponseListener<T> {
        T result;
        String error;

        public void onSuccess(T result) {
            this.result = result;
        }

        public void onError(int code, String error) {
            // Code and message go into one string, so await's assertion message shows both when it
            // fails.
            this.error = code + " " + error;
        }

        T await() {
            // Polls for at most 10 seconds; on timeout it returns a null result and does not fail
            // here.
            long end = System.currentTimeMillis() + 10000;
            while (result == null && error == null && System.currentTimeMillis() < end) {
                // Runs the tasks queued on the Robolectric main looper, so a callback posted there
                // can set result or error.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            // One more pass after the loop drains tasks posted after the answer arrived.
            shadowOf(Looper.getMainLooper()).idle();
            // Any error fails the test, which is why the cut-body case waits with until() instead.
            assertEquals(null, error);
            return result;
        }
    }

    /** A download's listener: the speeds it heard, and its failure. */
    static class Download implements ProgressListener {
        final List<Long> speeds = new ArrayList<>();
        boolean done;
        /**
         * Volatile because until() polls it from the test thread.
         */
        volatile Throwable failure;

        public void onProgress(long progress, long total, float percent, long speed) {
            speeds.add(speed);
            // Set only by a report of exactly 1f; a later report below 1 would clear it again.
            done = percent == 1f;
        }

        public void onFailure(Call call, Throwable throwable) {
            failure = throwable;
        }

        Download of(String url, File file) {
            // buildCall writes to the file's path, and the test then blocks in until() until it
            // hears completion or a failure.
            RequestExecutor.create(RuntimeEnvironment.getApplication()).buildCall(url, file.getPath(), this);
            until(() -> done || failure != null);
            return this;
        }
    }

    private <T extends BaseResult> T get(T result, byte cacheMode) {
        Answer<T> answer = new Answer<>();
        // Each call builds a new executor and a new GiftsParam and passes the cache-mode byte as
        // given. The result comes back through the listener, not the subscriber.
        RequestExecutor.create(RuntimeEnvironment.getApplication()).get(new GiftsParam(), result, answer, cacheMode).subscribe();
        return answer.await();
    }

    private <T extends BaseResult> T post(IParamEntity param, T result) {
        Answer<T> answer = new Answer<>();
        // Always posts with cache mode 0, the value networkOnlyThenFreshCacheMode treats as
        // network only.
        RequestExecutor.create(RuntimeEnvironment.getApplication()).post(param, result, answer, (byte) 0).subscribe();
        return answer.await();
    }

    /**
     * A TypeToken keeps the generic List<GiftEntity> type at runtime, which a class literal cannot
     * express, for EntityResult's constructor.
     */
    private static final java.lang.reflect.Type GIFTS = new TypeToken<List<GiftEntity>>() {
    }.getType();

    @Test
    public void networkOnlyThenFreshCacheMode() {
        // Clearing first stops a cache entry left by an earlier test or run from answering the
        // first fresh-cache request.
        RequestExecutor.create(RuntimeEnvironment.getApplication()).clearCache();
        EntityResult<List<GiftEntity>> network = get(new EntityResult<List<GiftEntity>>(GIFTS), (byte) 0);
        // 3 is the number of gifts BackendServer creates.
        assertEquals(3, network.getEntity().size());
        assertFalse(network.isFromCache());
        // network-only stored nothing, so the fresh-cache mode goes to the network once, then answers from its cache
        assertFalse(get(new EntityResult<List<GiftEntity>>(GIFTS), (byte) 3).isFromCache());
        EntityResult<List<GiftEntity>> cached = get(new EntityResult<List<GiftEntity>>(GIFTS), (byte) 3);
        assertTrue(cached.isFromCache());
        // Rose is the first gift BackendServer creates.
        assertEquals("Rose", cached.getEntity().get(0).name);
    }

    @Test
    public void postsThenUploadsWithProgress() throws Exception {
        String phone = "13800000036";
        assertTrue(post(new CodeParam(phone), new HttpResult()).isSuccess());
        // lastCode reads the code the server stored for this phone one step before. Login then
        // makes the user and new tokens, whose uid and access_token TokenParam needs.
        UserEntity user = post(new LoginParam(phone, Integer.parseInt(BackendServer.get().lastCode(phone))),
                new EntityResult<UserEntity>(UserEntity.class)).getEntity();
        // 100 KiB, that is 102400 bytes; the test expects more than one progress report for it.
        byte[] bytes = new byte[100 * 1024];
        Arrays.fill(bytes, (byte) 7);
        File file = File.createTempFile("upload", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        // TokenParam sent one resource, so the answer list holds one address.
        UploadTokenResponseEntity address = post(new TokenParam(user, file.length()),
                new EntityResult<List<UploadTokenResponseEntity>>(new TypeToken<List<UploadTokenResponseEntity>>() {
                }.getType())).getEntity().get(0);

        final List<Float> progress = new ArrayList<>();
        Answer<HttpResult> answer = new Answer<>();
        // The Authorization value must be exactly the token issued for this address; BackendServer
        // answers 403 to any other.
        IParamEntity upload = new ReqUploadParam(address.url, file)
                .headers(Collections.singletonMap("Authorization", address.headers.authorization.get(0)));
        RequestExecutor.create(RuntimeEnvironment.getApplication()).putWithProgress(upload, new HttpResult(), answer, new ProgressListener() {
            public void onProgress(long done, long total, float percent, long speed) {
                progress.add(percent);
            }

            public void onFailure(Call call, Throwable throwable) {
            }
        }).subscribe();
        assertTrue(answer.await().isSuccess());
        assertTrue(progress.size() > 1);
        // The last report must be exactly 100 percent.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        // file() takes the id after the last '/' of effect_url, the same id the upload path used,
        // so this compares the stored bytes with those sent.
        assertArrayEquals(bytes, BackendServer.get().file(address.effect_url));
    }

    @Test
    public void unsubscribeCancelsTheRetryAndACutBodyAnswersAnError() throws Exception {
        OkHttpClient client = RequestExecutor.getClient();
        // A 300 ms read timeout makes connections to the silent server fail fast. The client is
        // static and shared, so finally puts the old one back.
        RequestExecutor.setClient(client.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build());
        try {
            // a server that never answers: the request times out and is sent again
            AtomicInteger connections = new AtomicInteger();
            Subscription request = RequestExecutor.create(RuntimeEnvironment.getApplication())
                    .get(new RetriedParam(serve(connections, 0)), new HttpResult(), new Answer<HttpResult>(), (byte) 0).subscribe();
            // Two connections: the first try, and one retry after its timeout.
            until(() -> connections.get() == 2);
            request.unsubscribe();
            // 1000 ms covers more than three 300 ms timeouts, so a retry still running after
            // unsubscribe would have opened a third connection.
            Thread.sleep(1000);
            assertEquals(2, connections.get());
        } finally {
            RequestExecutor.setClient(client);
        }
        Answer<HttpResult> answer = new Answer<>();
        // Runs on the restored default client. The server promises 100 body bytes but sends only
        // the 9 of {"code":0 and then closes, so the read ends early and the listener's error is
        // set.
        RequestExecutor.create(RuntimeEnvironment.getApplication()).get(new RetriedParam(
                serve(new AtomicInteger(), 0, "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":0")), new HttpResult(), answer, (byte) 0).subscribe();
        // Waits with until() rather than await(), because await fails on any error.
        until(() -> answer.error != null);
    }

    @Test
    public void downloadReportsFailuresAndSpeedPerSecond() throws Exception {
        File file = File.createTempFile("download", ".txt");
        // Known content, so the test can tell whether a failed download touched the file.
        Files.write(file.toPath(), "old".getBytes("UTF-8"));
        // an error status: the listener hears it and the file stays as it was
        assertNotNull(new Download().of(BackendServer.get().url() + "/files/none", file).failure);
        assertEquals("old", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // the connection drops midway: the listener hears it and the partial file is gone
        assertNotNull(new Download().of(serve(new AtomicInteger(), 0, "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n", "partial"), file).failure);
        assertFalse(file.exists());
        // 4 KiB every 50 ms is some 80 KB/s, more than the 20 KiB sent in all
        String chunk = new String(new char[4096]).replace('\0', 'x');
        Download download = new Download().of(serve(new AtomicInteger(), 50,
                "HTTP/1.1 200 OK\r\nContent-Length: 20480\r\n\r\n", chunk, chunk, chunk, chunk, chunk), file);
        assertEquals(null, download.failure);
        // At 4096 bytes per 50 ms, a per-second speed comes to some 81920, while a count of bytes
        // so far could never pass 20480.
        assertTrue(Collections.max(download.speeds) > 20480);
    }
}
