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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 36: RequestExecutor against the backend stand-in (network only, cache, post, upload with progress). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestExecutorTest {

    static String api(String path) {
        return BackendServer.get().url() + "/api/v1" + path;
    }

    @ParamAnnotations.Api(cacheTimeout = 60000)
    static class GiftsParam extends IParamEntity {
        GiftsParam() {
            super(api("/gifts"));
        }
    }

    static class CodeParam extends IParamEntity {
        String phone;

        CodeParam(String phone) {
            super(api("/verification_code"));
            this.phone = phone;
        }
    }

    static class LoginParam extends IParamEntity {
        String phone;
        int verification_code;

        LoginParam(String phone, int code) {
            super(api("/login"));
            this.phone = phone;
            this.verification_code = code;
        }
    }

    static class TokenParam extends IParamEntity {
        @ParamAnnotations.Query
        String uid;
        @ParamAnnotations.Query
        String access_token;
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

    /** Collects what the listener gets; runs the main looper until the answer is there. */
    static class Answer<T extends BaseResult> implements ResponseListener<T> {
        T result;
        String error;

        public void onSuccess(T result) {
            this.result = result;
        }

        public void onError(int code, String error) {
            this.error = code + " " + error;
        }

        T await() {
            long end = System.currentTimeMillis() + 10000;
            while (result == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, error);
            return result;
        }
    }

    private <T extends BaseResult> T get(T result, byte cacheMode) {
        Answer<T> answer = new Answer<>();
        RequestExecutor.create(RuntimeEnvironment.getApplication()).get(new GiftsParam(), result, answer, cacheMode).subscribe();
        return answer.await();
    }

    private <T extends BaseResult> T post(IParamEntity param, T result) {
        Answer<T> answer = new Answer<>();
        RequestExecutor.create(RuntimeEnvironment.getApplication()).post(param, result, answer, (byte) 0).subscribe();
        return answer.await();
    }

    private static final java.lang.reflect.Type GIFTS = new TypeToken<List<GiftEntity>>() {
    }.getType();

    @Test
    public void networkOnlyThenFreshCacheMode() {
        RequestExecutor.create(RuntimeEnvironment.getApplication()).clearCache();
        EntityResult<List<GiftEntity>> network = get(new EntityResult<List<GiftEntity>>(GIFTS), (byte) 0);
        assertEquals(3, network.getEntity().size());
        assertFalse(network.isFromCache());
        // network-only stored nothing, so the fresh-cache mode goes to the network once, then answers from its cache
        assertFalse(get(new EntityResult<List<GiftEntity>>(GIFTS), (byte) 3).isFromCache());
        EntityResult<List<GiftEntity>> cached = get(new EntityResult<List<GiftEntity>>(GIFTS), (byte) 3);
        assertTrue(cached.isFromCache());
        assertEquals("Rose", cached.getEntity().get(0).name);
    }

    @Test
    public void postsThenUploadsWithProgress() throws Exception {
        String phone = "13800000036";
        assertTrue(post(new CodeParam(phone), new HttpResult()).isSuccess());
        UserEntity user = post(new LoginParam(phone, Integer.parseInt(BackendServer.get().lastCode(phone))),
                new EntityResult<UserEntity>(UserEntity.class)).getEntity();
        byte[] bytes = new byte[100 * 1024];
        Arrays.fill(bytes, (byte) 7);
        File file = File.createTempFile("upload", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        UploadTokenResponseEntity address = post(new TokenParam(user, file.length()),
                new EntityResult<List<UploadTokenResponseEntity>>(new TypeToken<List<UploadTokenResponseEntity>>() {
                }.getType())).getEntity().get(0);

        final List<Float> progress = new ArrayList<>();
        Answer<HttpResult> answer = new Answer<>();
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
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertArrayEquals(bytes, BackendServer.get().file(address.effect_url));
    }
}
