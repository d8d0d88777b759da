/*
 * Robolectric tests of UploadBusinessModel against BackendServer, each after a fresh login.
 * upload() builds one image UploadFileEntity per path, runs uploadFiles, and idles the main looper
 * until one of the three callbacks sets outcome; onSuccess and onFailure also keep the per-path
 * result map in results. Files are written as temp files so the server's stored bytes can be
 * compared with what was sent. BackendServer.failNextUploads and a changed
 * ChannelConfig.SERVER_URL steer the failure cases.
 */
package cn.quavatro.carat.common.upload;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.http.BackendRun;
import cn.quavatro.carat.common.upload.callback.UploadCallback;
import cn.quavatro.carat.common.upload.entity.UploadFileEntity;
import cn.quavatro.carat.common.upload.entity.UploadResultEntity;
import cn.quavatro.carat.common.upload.model.UploadBusinessModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import carat.backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Upload token, the uploads and UploadBusinessModel's batch result, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadBusinessModelTest {

    /**
     * Stays null until a callback fires; upload resets it first, so the wait ends only on the
     * current call's outcome.
     */
    private String outcome;
    /**
     * Keyed by the file path passed in; onError does not set it, so after an error it still holds
     * the previous call's map.
     */
    private Map<String, UploadResultEntity> results;

    @Before
    public void setUp() {
        BackendRun.start();
        BackendRun.login();
    }

    private void upload(String... paths) {
        outcome = null;
        ArrayList<UploadFileEntity> files = new ArrayList<>();
        for (String path : paths) {
            UploadFileEntity file = new UploadFileEntity();
            file.filePath = path;
            file.type = "image";
            files.add(file);
        }
        new UploadBusinessModel(new UploadCallback() {
            public void onSuccess(Map<String, UploadResultEntity> uploadResults) {
                results = uploadResults;
                outcome = "success";
            }

            public void onFailure(Map<String, UploadResultEntity> uploadResults) {
                results = uploadResults;
                outcome = "failure";
            }

            public void onError(String userInfo) {
                outcome = "error: " + userInfo;
            }
        }, files).uploadFiles();
        BackendRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return outcome != null;
            }
        });
    }

    private static String file(String name, byte[] bytes) throws IOException {
        // createTempFile puts a unique part between the prefix and .jpg, so each call gets its own
        // file.
        File file = File.createTempFile("upload-" + name, ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file.getPath();
    }

    @Test
    public void uploadsTheBatchRetryingAFailedFileTwice() throws IOException {
        byte[] first = "first picture".getBytes();
        byte[] second = "second picture".getBytes();
        String a = file("a", first);
        String b = file("b", second);
        upload(a, b);
        assertEquals("success", outcome);
        // file(url) returns the bytes the server stored under the returned url, so each upload is
        // checked byte for byte.
        assertArrayEquals(first, BackendServer.get().file(results.get(a).url));
        assertArrayEquals(second, BackendServer.get().file(results.get(b).url));

        // Two failed uploads followed by a success still end in success with code 0, so a file
        // gets more than one try.
        BackendServer.get().failNextUploads(2);
        upload(a);
        assertEquals("success", outcome);
        assertEquals(0, results.get(a).code);

        // Three failures end in failure with no url: one first try plus two retries are spent.
        BackendServer.get().failNextUploads(3);
        upload(a);
        assertEquals("failure", outcome);
        assertNull(results.get(a).url);
    }

    @Test
    public void unansweredTokenRequestEndsInError() throws IOException {
        String a = file("a", "picture".getBytes());
        // No backend at that address: the token request gets HTTP 404.
        ChannelConfig.SERVER_URL = BackendServer.get().url() + "/gone";
        upload(a);
        // The token failure reaches onError with this fixed text, and no result map is delivered.
        assertEquals("error: get upload token error!", outcome);
    }
}
