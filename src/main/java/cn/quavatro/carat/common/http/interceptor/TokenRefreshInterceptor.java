/*
 * Inspects each plain-text response for a JSON code field and reacts to session errors. Codes 611,
 * 612, 614 and ErrorCodes.ERROR_604 trigger a logout event. Code 613 triggers a synchronous token
 * refresh and, when that returns code 0, one resend of the request with the new access_token. The
 * body is fully buffered and read from a copy, so the caller can still read the response
 * afterwards. Compressed, binary or non-JSON bodies pass through untouched.
 */
package cn.quavatro.carat.common.http.interceptor;

import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.reactnative.module.ChatEventSender;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.network.http.ErrorCodes;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TokenRefreshInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        
        ResponseBody responseBody = response.body();
        // Taken before buffering; an unknown length (-1) still passes the later non-zero check,
        // and only a declared empty body skips parsing.
        long contentLength = responseBody.contentLength();

        if (HttpHeaders.hasBody(response) && !hasEncodedBody(response.headers())) {
            BufferedSource source = responseBody.source();
            // Pulls the whole body into memory; the clone read later leaves these bytes in place
            // for downstream consumers.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    // An unknown charset name ends inspection and returns the response as is.
                    return response;
                }
            }

            if (!isPlainText(buffer)) {
                if(DebugUtils.isDebug()) Logger.log("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                return response;
            }

            if (contentLength != 0) {

                String result = buffer.clone().readString(charset);
                if(DebugUtils.isDebug()) Logger.log("HTTP", "获取到response的body的string字符串" + " result="+result);
                try {
                    JSONObject json = new JSONObject(result);
                    int error = json.getInt("code");
                    switch (error) {
                        case 611:
                        case 612:
                        case 614: 
                        case ErrorCodes.ERROR_604:
                            onLoginExpired();
                            break;
                        case 613:
                            // Only one refresh and one resend happen; a second 613 on the resent
                            // response is returned to the caller without another try.
                            if (0 == refreshToken()) {
                                
                                HttpUrl.Builder builder = request.url().newBuilder();
                                builder.setQueryParameter("access_token", UserManager.getInstance().getAccessToken());
                                request = request.newBuilder().method(request.method(), request.body()).url(builder.build()).build();

                                // The first response must be closed before proceeding again on the
                                // same chain, or OkHttp refuses the second call.
                                response.body().close();

                                response = chain.proceed(request);
                            }
                            return response;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    return response;
                }
            }

            if(DebugUtils.isDebug()) Logger.log("<-- END HTTP" + " (" + buffer.size() + "-byte body)");
        }

        return response;
    }

    class RefreshRequest {
        //"/users/:id/access_token/refresh"
        // 字段名即请求 JSON 的键
        public String a;
        public String b;
    }

    static boolean isPlainText(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Examines at most the first 64 bytes and 16 code points; for a 10-byte body, all 10
            // bytes are copied.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return are allowed; any other control character, such
                // as a NUL byte, marks the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Returns the server's code, or -1 when the call fails or the reply is not JSON; the stored
     * tokens are replaced only when the code is 0.
     */
    private int refreshToken() {
        final String refreshTokenPath = "/users/" + UserManager.getInstance().getUid()
                + "/access_token/refresh";
        RefreshRequest request = new RefreshRequest();
        // The refresh body carries the current access token in field a and the refresh token in
        // field b, and Gson serializes them under those field names as keys.
        request.a = UserManager.getInstance().getAccessToken();
        request.b = UserManager.getInstance().getRefreshToken();
        
        Call<String> call = new HttpRequest().path(refreshTokenPath)
                .body(RequestBody.create(null, new Gson().toJson(request))).call();

        int result = -1;
        try {
            // Runs on the interceptor's own thread and blocks until the refresh call completes.
            String body = call.execute().body();//同步执行请求
            JSONObject json = new JSONObject(body);
            result = json.getInt("code");
            if (0 == result) {
                JSONObject data = json.optJSONObject("data");

                UserManager.getInstance().getUser().access_token = data.optString("access_token");
                UserManager.getInstance().getUser().refresh_token = data.optString("refresh_token");
            }
        } catch (IOException  e) {
        } catch (JSONException e) {
        }

        return result;
    }

    private void onLoginExpired(){
        ChatEventSender.sendLogout();
    }
}
