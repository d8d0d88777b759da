/*
 * Turns a parameter map into an OkHttp RequestBody in one of several encodings: JSON labelled as
 * text or as JSON, raw bytes, a multipart form, a single file, or the JSON of a sole value. Each
 * method reads the map and returns a new body, and size rules are enforced by throwing. Content
 * types come from OkHttpWorker.
 */
package com.quavatro.ingkee.network.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBodyFactory {

    private static final String TAG = "MapParamsConverter";

    /**
     * 将Map 转化成 json format string
     */
    public static RequestBody toPlainJsonBody(final Map<String, Object> paramsMap) {
        // paramsMap must not be null; an empty map yields an empty body, not an empty JSON object.
        Gson gson = new GsonBuilder().create();
        String jsonString = "";
        if (paramsMap.size() > 0) {
            jsonString = gson.toJson(paramsMap);
        }
        // Same JSON as toJsonBody, but labelled text/plain.
        return RequestBody.create(OkHttpWorker.TEXT_TYPE, jsonString);
    }

    /**
     * 将Map 转化成 byte[] format
     */
    public static RequestBody toByteArrayBody(final Map<String, Object> paramsMap) {
        // An empty map sends zero bytes; one entry must hold a byte[], or the cast throws
        // ClassCastException. More than one entry is rejected before anything is read.
        byte[] content = new byte[0];
        Iterator<String> paramIt = paramsMap.keySet().iterator();
        if (paramsMap.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }

        while (paramIt.hasNext()) {
            content = (byte[]) paramsMap.get(paramIt.next());
        }

        return RequestBody.create(OkHttpWorker.TEXT_TYPE, content);
    }

    /**
     * 将Map 转化成 multi part format
     */
    public static RequestBody toMultipartBody(final Map<String, Object> paramsMap) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (paramsMap != null && paramsMap.size() != 0) {
            Iterator<Map.Entry<String, Object>> it = paramsMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof File) {
                    // File parts use the file's name as filename and carry no content type; other
                    // values are sent as their toString, so a null value throws
                    // NullPointerException.
                    multipartBuilder.addFormDataPart(key, ((File) value).getName(), RequestBody.create(null, (File) value));
                } else {
                    multipartBuilder.addFormDataPart(entry.getKey(), value.toString());
                }
            }
            return multipartBuilder.build();

        } else {
            return multipartBuilder.build();
        }
    }

    /**
     * 将Map 转化成 file format，将map中的一个File类型对象转化成对应的RequestBody对象
     */
    public static RequestBody toFileBody(final Map<String, Object> paramsMap) {
        if (paramsMap != null) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                Object value = entry.getValue();
                // Returns the first File the map's iteration yields and ignores any later ones; a
                // null map or one without a File throws.
                if (value instanceof File) {
                    return RequestBody.create(null, (File) value);
                }
            }
        }
        throw new IllegalArgumentException("必须有File参数");
    }

    /**
     * 将Map 转化成 json format string
     */
    public static RequestBody toJsonBody(final Map<String, Object> paramsMap) {
        Gson gson = new GsonBuilder().create();
        String jsonString = "";
        if (paramsMap.size() > 0) {
            jsonString = gson.toJson(paramsMap);
        }
        return RequestBody.create(OkHttpWorker.JSON_TYPE, jsonString);
    }

    /**
     * 取出Map中唯一的值，转化成 json format string
     */
    public static RequestBody toSingleValueJsonBody(final Map<String, Object> paramsMap) {
        String formatString = "";

        Gson gson = new GsonBuilder().create();
        // Serializes the sole value rather than the map, so a single List value becomes a JSON
        // array; zero or several entries throw IllegalStateException.
        if (paramsMap.size() == 1) {
            for (Object param : paramsMap.values()) {
                formatString = gson.toJson(param);
            }
        } else {
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        }
        return RequestBody.create(OkHttpWorker.JSON_TYPE, formatString);
    }
}
