/*
 * Turns UploadFileEntity objects into upload requests with RxJava 1. Each entity's filePath is
 * first copied into its UploadAddressEntity. reqUpload then turns that entity into a
 * ReqUploadParam (url, file, method, copied headers) and passes it to UploadManager.upload with
 * the caller's UploadListener. uploadFiles handles many entities and merges their uploads through
 * flatMap, so responses from different files can arrive in any order; uploadFile handles one.
 * Nothing is sent until the returned Observable is subscribed, and the shared instance keeps no
 * state between calls.
 */
package cn.quavatro.carat.common.upload.model;

import cn.quavatro.carat.AppConfig;
import cn.quavatro.carat.common.upload.entity.UploadAddressEntity;
import cn.quavatro.carat.common.upload.entity.UploadFileEntity;

import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.network.http.HttpResponse;
import com.quavatro.ingkee.network.upload.UploadListener;
import com.quavatro.ingkee.network.upload.UploadManager;
import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import java.io.File;
import java.util.LinkedHashMap;

import rx.Observable;
import rx.functions.Func1;

/**
 * 类描述：Carat_File
 */
public final class UploadModel {

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE lazily and thread-safely on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        static final UploadModel INSTANCE = new UploadModel();
    }

    private UploadModel() {
    }

    public static UploadModel getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Emits the merged responses of all models; with zero models it completes without emitting. A
     * model with a null uploadAddressEntity throws inside map, and the Observable ends with
     * onError.
     */
    public Observable<HttpResponse> uploadFiles(final UploadListener uploader, UploadFileEntity... models) {
        if (AppConfig.DEBUG) {
            Logger.log("models.length:" + models.length);
        }
        return Observable.from(models)
                .map(new Func1<UploadFileEntity, UploadAddressEntity>() {
                    @Override
                    public UploadAddressEntity call(UploadFileEntity uploadFileEntity) {
                        if (AppConfig.DEBUG) {
                            Logger.log("call: shortVideoUploadEntity:" + uploadFileEntity.filePath);
                        }
                        // Mutates the entity's own UploadAddressEntity so reqUpload can find the
                        // file; that same object is returned, not a copy.
                        uploadFileEntity.uploadAddressEntity.fileLocalPath = uploadFileEntity.filePath;
                        return uploadFileEntity.uploadAddressEntity;
                    }
                })
                .flatMap(new Func1<UploadAddressEntity, Observable<? extends HttpResponse>>() {
                    @Override
                    public Observable<? extends HttpResponse> call(UploadAddressEntity uploadAddressEntity) {
                        if (AppConfig.DEBUG) {
                            Logger.log("call: reqUpload:" + uploadAddressEntity.url);
                        }
                        return reqUpload(uploadAddressEntity, uploader);
                    }
                });
    }

    /**
     * Same pipeline as uploadFiles for a single entity, with its log lines tagged.
     */
    public Observable<HttpResponse> uploadFile(final UploadListener uploader, UploadFileEntity uploadFileEntity) {
        return Observable.just(uploadFileEntity)
                .map(new Func1<UploadFileEntity, UploadAddressEntity>() {
                    @Override
                    public UploadAddressEntity call(UploadFileEntity uploadFileEntity) {
                        if (AppConfig.DEBUG) {
                            Logger.log("RecordUploadModel", "call: shortVideoUploadEntity:" + uploadFileEntity.filePath);
                        }
                        uploadFileEntity.uploadAddressEntity.fileLocalPath = uploadFileEntity.filePath;
                        return uploadFileEntity.uploadAddressEntity;
                    }
                })
                .flatMap(new Func1<UploadAddressEntity, Observable<? extends HttpResponse>>() {
                    @Override
                    public Observable<? extends HttpResponse> call(UploadAddressEntity uploadAddressEntity) {
                        if (AppConfig.DEBUG) {
                            Logger.log("RecordUploadModel", "call: reqUpload:" + uploadAddressEntity.url);
                        }
                        return reqUpload(uploadAddressEntity, uploader);
                    }
                });
    }


    /**
     * Builds the request inside concatMap, so the File and the header copy are made only on
     * subscription. A null fileLocalPath or null headers throws there and becomes an onError on
     * the returned Observable.
     */
    static Observable<HttpResponse> reqUpload(UploadAddressEntity uploadAddressEntity, final UploadListener uploader) {

        return Observable.just(uploadAddressEntity).concatMap(new Func1<UploadAddressEntity, Observable<HttpResponse>>() {
                    @Override
                    public Observable<HttpResponse> call(UploadAddressEntity uploadAddressEntity) {
                        if (AppConfig.DEBUG) {
                            Logger.log("call: reqUpload");
                        }
                        ReqUploadParam reqUploadParam = new ReqUploadParam(uploadAddressEntity.url, new File(uploadAddressEntity.fileLocalPath));
                        reqUploadParam.method = uploadAddressEntity.method;
                        // The headers are copied into a new LinkedHashMap, so the request gets its
                        // own map; its order follows the HashMap's iteration order.
                        reqUploadParam.headers(new LinkedHashMap<>(uploadAddressEntity.headers.map));
                        return UploadManager.upload(uploader, reqUploadParam);
                    }
                }
        );
    }


}
