/*
 * Each public method turns its JS arguments into a list of UploadFileEntity tagged "video" or
 * "image". It passes that list to upload along with a ResultWriter that knows where that method's
 * urls go in the answer. upload builds one UploadBusinessModel from the list and a callback, then
 * starts it. On success the answer gets code 0 before the writer fills in the urls, while failure
 * and error both go through answerError. The writers find each url in the result map by the local
 * path that was put into the entity.
 */
package cn.quavatro.carat.reactnative.module;

import cn.quavatro.carat.common.upload.callback.UploadCallback;
import cn.quavatro.carat.common.upload.entity.UploadFileEntity;
import cn.quavatro.carat.common.upload.entity.UploadResultEntity;
import cn.quavatro.carat.common.upload.model.UploadBusinessModel;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * Uploads local files for JS through UploadBusinessModel. Each callback fires once: on success with
 * code 0 and the uploaded urls, otherwise with code 1 and msg.
 */
public class UploadModule {
    public static final String MP4_URL_KEY = "mp4_url";
    public static final String COVER_URL_KEY = "cover_url";
    public static final String URL_KEY = "url";

    /**
     * data is a picked video, {mp4_url, cover_url} with local paths; the answer holds the same keys
     * with the uploaded urls.
     */
    public void uploadVideo(ReadableMap data, final Callback callback) {
        final String videoPath = data.getString(MP4_URL_KEY);
        final String coverPath = data.getString(COVER_URL_KEY);
        ArrayList<UploadFileEntity> files = new ArrayList<>();
        // Both files go into one upload list, so a single success map carries both urls.
        files.add(fileEntity(videoPath, "video"));
        files.add(fileEntity(coverPath, "image"));
        upload(files, callback, new ResultWriter() {
            @Override
            public void write(Map<String, UploadResultEntity> results, WritableMap answer) {
                // Results are looked up by the local path strings read above, so the result map
                // must be keyed by those paths.
                answer.putString(MP4_URL_KEY, results.get(videoPath).url);
                answer.putString(COVER_URL_KEY, results.get(coverPath).url);
            }
        });
    }

    /**
     * data is an array of local image paths; the answer's urls keep their order.
     */
    public void uploadImages(ReadableArray data, final Callback callback) {
        final ArrayList<UploadFileEntity> files = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Every element is read as a string path, and all of them are tagged image.
            files.add(fileEntity(data.getString(i), "image"));
        }
        upload(files, callback, new ResultWriter() {
            @Override
            public void write(Map<String, UploadResultEntity> results, WritableMap answer) {
                WritableArray urls = Arguments.createArray();
                // This walks the request list rather than the result map, so the urls follow the
                // input order. A path listed twice gives its url twice.
                for (UploadFileEntity file : files) {
                    urls.pushString(results.get(file.filePath).url);
                }
                answer.putArray("urls", urls);
            }
        });
    }

    /**
     * data is a cropped image, {url} with its local path; the answer's url is the uploaded one.
     */
    public void uploadImage(ReadableMap data, final Callback callback) {
        final String imagePath = data.getString(URL_KEY);
        ArrayList<UploadFileEntity> files = new ArrayList<>();
        files.add(fileEntity(imagePath, "image"));
        upload(files, callback, new ResultWriter() {
            @Override
            public void write(Map<String, UploadResultEntity> results, WritableMap answer) {
                answer.putString(URL_KEY, results.get(imagePath).url);
            }
        });
    }

    /**
     * Fills the success answer from the result map. Each public method supplies its own writer for
     * its own keys.
     */
    private interface ResultWriter {
        void write(Map<String, UploadResultEntity> results, WritableMap answer);
    }

    private UploadFileEntity fileEntity(String path, String type) {
        UploadFileEntity entity = new UploadFileEntity();
        entity.filePath = path;
        entity.type = type;
        return entity;
    }

    private void upload(ArrayList<UploadFileEntity> files, final Callback callback, final ResultWriter writer) {
        // The model takes the callback and the list together. uploadFiles starts the work, and the
        // answer is built only in the callback methods below.
        new UploadBusinessModel(new UploadCallback() {
            @Override
            public void onSuccess(Map<String, UploadResultEntity> uploadResults) {
                WritableMap answer = Arguments.createMap();
                answer.putInt("code", 0);
                // code is already in the answer, so the writer only adds the url fields.
                writer.write(uploadResults, answer);
                callback.invoke(answer);
            }

            @Override
            public void onFailure(Map<String, UploadResultEntity> uploadResults) {
                // The per-file results of a failure are not passed on to JS; the answer carries
                // this fixed message instead.
                answerError(callback, "upload failed");
            }

            @Override
            public void onError(String userInfo) {
                // The error text becomes msg unchanged.
                answerError(callback, userInfo);
            }
        }, files).uploadFiles();
    }

    private void answerError(Callback callback, String msg) {
        WritableMap answer = Arguments.createMap();
        answer.putInt("code", 1);
        answer.putString("msg", msg);
        callback.invoke(answer);
    }
}
