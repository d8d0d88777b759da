/*
 * Defines the steps for assembling a form-encoded or multipart request body. Every method returns
 * R, so an implementation can return itself and let callers chain puts of strings, files, JSON,
 * raw bodies and bytes.
 */
package com.quavatro.ingkee.network.http;

import java.io.File;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FormEncoding和Multipart组装过程定义
 */
public interface FormBuilder<R> {

    R putString(String value);

    R putFile(File file);

    R putNamedFile(String name, File file);

    R putNamedFileWithType(String name, File file, String contentType);

    R putNamedFileWithBody(String name, File file, String key, MediaType mediaType);

    R putFiles(String name, List<File> fileList);

    R putBody(RequestBody body);

    R putJsonArray(JSONArray array);

    R putJsonObject(JSONObject object);

    R putBoolean(boolean value);

    R putBytes(byte[] bytes);

    R putRaw(String content);

    /**
     * Adds a value together with a list of wrapped files in one call.
     */
    R putFileWrappers(String value, List<HttpParams.FileWrapper> fileWrappers);
}
