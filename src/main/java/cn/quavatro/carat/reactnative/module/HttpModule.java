/*
 * Performs HTTP calls for JavaScript through OkHttp. The public verb methods funnel into request
 * for GET and DELETE, which send no body, or into requestWithBody for POST, PUT and PATCH, which
 * send a JSON body. Both build the URL from the given url plus a query string from
 * buildQueryString, then enqueue the call on a client from HttpClientProvider. Each reply goes
 * through handleResponse, which reads the server's JSON envelope and picks one of the two
 * callbacks. Transport failures and unparsable bodies become an error map with ErrorCodes.UNKNOWN.
 * The callbacks run on OkHttp's background callback thread, not on the caller's thread.
 */
package cn.quavatro.carat.reactnative.module;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.carat.CaratApplication;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.http.client.HttpClientProvider;
import cn.quavatro.carat.reactnative.converter.ReactDataConverter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.network.http.ErrorCodes;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpModule{
    public static final String GET_METHOD = "GET";
    public static final String POST_METHOD = "POST";
    public static final String PUT_METHOD = "PUT";
    public static final String PATCH_METHOD = "PATCH";
    public static final String DELETE_METHOD = "DELETE";

  private static final String TAG = "NetworkModule";

  private static final String QUERY_PREFIX = "?";
  private static final String EQUALS_SIGN = "=";
  private static final String PARAM_SEPARATOR = "&";

  /**
   * Every body is sent as UTF-8 JSON; there is no form or multipart path.
   */
  private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

  public void get(String url, ReadableMap params, Callback successCallback, Callback errorCallback) {
      request(url, GET_METHOD, params, successCallback, errorCallback);
  }

    public void delete(String url, ReadableMap params, Callback successCallback, Callback errorCallback) {
        request(url, DELETE_METHOD, params, successCallback, errorCallback);
    }

    /**
     * Here params still go into the query string, while body alone is serialized as the JSON
     * payload.
     */
    public void post(String url, ReadableMap params, ReadableMap body, Callback successCallback, Callback errorCallback) {
        requestWithBody(url, POST_METHOD, params, body, successCallback, errorCallback);
    }

    public void put(String url, ReadableMap params, ReadableMap body, Callback successCallback, Callback errorCallback) {
        requestWithBody(url, PUT_METHOD, params, body, successCallback, errorCallback);
    }

    public void patch(String url, ReadableMap params, ReadableMap body, Callback successCallback, Callback errorCallback) {
        requestWithBody(url, PATCH_METHOD, params, body, successCallback, errorCallback);
    }

  /**
   * The params map becomes the URL query string.
   */
  private void request(String url,
                       String method,
                       ReadableMap params,
                       final Callback successCallback,
                       final Callback errorCallback) {
      String queryStr = buildQueryString(params);
      // url is joined to the query as-is, so it must not already contain a query. For example,
      // "a?x=1" with params {y: 2} would become "a?x=1?y=2".
      Request.Builder builder = new Request.Builder().url(url + queryStr);

      // Only GET and DELETE are accepted here. Any other method is logged and dropped, and neither
      // callback is ever invoked.
      if(method.equals(GET_METHOD)) {
          builder.get();
      } else if(method.equals(DELETE_METHOD)) {
          builder.delete();
      } else {
          Logger.log(TAG, "unknow request method:" + method);
          return;
      }

      Request request = builder.build();

      // A client is obtained for each call by passing the application instance and
      // ChannelConfig.SERVER_URL to HttpClientProvider.
      Call call = HttpClientProvider.getClient(CaratApplication.getInstance(), ChannelConfig.SERVER_URL).newCall(request);

      call.enqueue(new okhttp3.Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
              // For a network-level failure, the exception message becomes the failure reason and
              // no response dictionary is attached.
              errorCallback.invoke(buildErrorMap(ErrorCodes.UNKNOWN, e.getMessage(), null));
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
              handleResponse(response, errorCallback, successCallback);
          }
      });
  }

    private void requestWithBody(String url,
                                 String method,
                                 ReadableMap params,
                                 ReadableMap body,
                                 final Callback successCallback,
                                 final Callback errorCallback) {
        // As with request(), params are sent as query parameters.
        String queryStr = buildQueryString(params);
        Request.Builder builder = new Request.Builder().url(url + queryStr);
        // The body is serialized before the method is checked, so this conversion runs even when
        // the method is then rejected.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, new Gson().toJson(ReactDataConverter.toMap(body)));
        if(method.equals(POST_METHOD)) {
            builder.post(requestBody);
        } else if(method.equals(PUT_METHOD)) {
            builder.put(requestBody);
        } else if(method.equals(PATCH_METHOD)) {
            builder.patch(requestBody);
        } else {
            // As in request(), an unrecognized method leaves both callbacks uninvoked.
            Logger.log(TAG, "unknow request method:" + method);
            return;
        }

        Request request = builder.build();

        Call call = HttpClientProvider.getClient(CaratApplication.getInstance(), ChannelConfig.SERVER_URL).newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorCallback.invoke(buildErrorMap(ErrorCodes.UNKNOWN, e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, errorCallback, successCallback);
            }
        });
    }

    /**
     * The result has the shape {userInfo: {NSLocalizedFailureReason, code, responseDic?}}. For
     * example, a 604 reply gives {userInfo: {NSLocalizedFailureReason: fixed text, code: 604,
     * responseDic: the whole server JSON}}, so JS can still read server fields on error.
     */
    private WritableMap buildErrorMap(int code, String message, JSONObject responseDict) {
        WritableMap userInfoMap = Arguments.createMap();
        userInfoMap.putString("NSLocalizedFailureReason", message);
        userInfoMap.putInt("code", code);
        if(responseDict != null) {
            userInfoMap.putMap("responseDic", ReactDataConverter.toWritableMap(responseDict));
        }
        WritableMap errorMap = Arguments.createMap();
        errorMap.putMap("userInfo", userInfoMap);
        return errorMap;
    }

    /**
     * Only the body's integer "code" and string "msg" decide the outcome; the HTTP status is never
     * examined. A non-JSON body or a missing key throws JSONException and becomes an UNKNOWN
     * error. An IOException while reading the body propagates out of onResponse, and then neither
     * callback is invoked.
     */
    private void handleResponse(Response response, Callback errorCallback, Callback successCallback) throws IOException {
        try {
            // Reading the body as a string consumes it, so the body cannot be read a second time.
            JSONObject json = new JSONObject(response.body().string());
            int code = json.getInt("code");
            String message = json.getString("msg");
            switch (code) {
                case ErrorCodes.SUCCESS:
                    // On success the entire envelope, including code and msg, is passed to JS
                    // rather than just its data.
                    successCallback.invoke(ReactDataConverter.toWritableMap(json));
                    break;
                // ERROR_604 and codes 611, 612 and 614 replace the server's msg with a fixed
                // localized message but still attach the full JSON.
                case ErrorCodes.ERROR_604:
                    //您的帐号已在别处登录
                    errorCallback.invoke(buildErrorMap(code, "您的帐号已在别处登录", json));
                    break;
                case 611:
                case 612:
                case 614:
                    //登录授权已过期，请重新登录
                    errorCallback.invoke(buildErrorMap(code, "登录授权已过期，请重新登录", json));
                    break;
                default:
                    // Any other non-success code passes the server's own msg through unchanged.
                    errorCallback.invoke(buildErrorMap(code, message, json));
                    break;
            }
        } catch (JSONException e) {
            errorCallback.invoke(buildErrorMap(ErrorCodes.UNKNOWN, e.getMessage(), null));
        }
    }

    /**
     * A null map gives "". Keys and values are URL-encoded. Nested maps append their encoded
     * toString(), and Array or Null values append "null". Example: {page: 2, q: "a&b"} gives
     * "?page=2&q=a%26b", in iteration order.
     */
    private String buildQueryString(ReadableMap map) {
        String queryStr;
        if (map == null) {
            queryStr = "";
        } else {
            // Starting at -1 makes the first key 0, so the separator is written before every key
            // except the first.
            int i = -1;
            ReadableMapKeySetIterator it = map.keySetIterator();

            StringBuilder sb = new StringBuilder();
            while (it.hasNextKey()) {
                i++;
                if(i > 0) {
                    sb.append(PARAM_SEPARATOR);
                }

                String key = it.nextKey();
                ReadableType type = map.getType(key);

                Object value = null;
                switch (type) {
                    case Map:
                        value = map.getMap(key);
                        break;
                    case Boolean:
                        value = map.getBoolean(key);
                        break;
                    case Number:
                        double number = map.getDouble(key);
                        // whole numbers are written without a fraction
                        value = number == (long)number ? (Object) Long.valueOf((long)number) : Double.valueOf(number);
                        break;
                    case String:
                        value = map.getString(key);
                        break;
                }

                // Uri.encode escapes reserved characters in both the key and the value, so an '&'
                // or '=' inside the data cannot split a parameter.
                sb.append(Uri.encode(key))
                        .append(EQUALS_SIGN)
                        .append(Uri.encode(String.valueOf(value)));
            }

            String query = sb.toString();
            // An empty map leaves the builder empty, so no bare "?" is appended to the URL.
            if(!TextUtils.isEmpty(query)) {
                queryStr = QUERY_PREFIX + query;
            } else {
                queryStr = "";
            }
        }

        return queryStr;
    }
}
