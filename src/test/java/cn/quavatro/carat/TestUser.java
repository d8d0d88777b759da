/*
 * Drives a login over HTTP against BackendServer without any app screen: login posts a
 * verification-code request, reads back the code the server recorded for that phone, posts phone
 * and code to the login path, and hands the user parsed from the answer's data field to
 * UserManager.saveUser. The code is read only after the first post returns, since execute blocks
 * until the answer arrives.
 */
package cn.quavatro.carat;

import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.common.manager.UserManager;

import carat.backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Logs a phone in at the backend stand-in (code, then login) and saves the user as the app does. */
public final class TestUser {

    private TestUser() {
    }

    public static UserEntity login(String phone) throws Exception {
        post("/verification_code", "{\"phone\":\"" + phone + "\"}");
        String code = BackendServer.get().lastCode(phone);
        // The code goes in as a JSON number, so leading zeros drop, e.g. "0123" is sent as 123,
        // and a non-numeric code throws NumberFormatException.
        JsonObject answer = post("/login", "{\"phone\":\"" + phone + "\",\"verification_code\":" + Integer.parseInt(code) + "}");
        UserEntity user = new Gson().fromJson(answer.get("data"), UserEntity.class);
        UserManager.saveUser(user);
        return user;
    }

    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(BackendServer.get().url() + BackendServer.API + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }
}
