/*
 * Uploads a batch of local files to a CDN and reports per-file outcomes through an UploadCallback.
 * uploadFiles checks that every path exists, fills each entry's length and md5, posts the entries
 * to the user's upload-token endpoint, and pairs each returned address with the file at the same
 * index before starting its upload through UploadModel. Each upload's finish or error callback
 * finds the entry whose address url matches, sets its uploadState and calls checkUploadResults.
 * That method restarts a failed file, waits while any file is still at state 0, and otherwise
 * builds the result map and calls onSuccess or onFailure.
 */
package cn.quavatro.carat.common.upload.model;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.http.HttpRequest;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.common.upload.callback.UploadCallback;
import cn.quavatro.carat.common.upload.entity.UploadAddressResultEntity;
import cn.quavatro.carat.common.upload.entity.UploadFileEntity;
import cn.quavatro.carat.common.upload.entity.UploadResultEntity;
import cn.quavatro.carat.common.util.FileUtils;
import cn.quavatro.carat.common.util.UploadUtils;

import com.google.gson.Gson;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.Logger;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.HttpResponse;
import com.quavatro.ingkee.network.http.ResultErrorHandler;
import com.quavatro.ingkee.network.http.result.HttpResult;
import com.quavatro.ingkee.network.upload.UploadListener;
import com.quavatro.ingkee.network.upload.UploadTask;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public final class UploadBusinessModel 
{
    /**
     * May be null; every path that reports checks it before calling.
     */
    private UploadCallback callback;

    /**
     * The batch, in the same order as the addresses the token request returns; entries are changed
     * in place with length, md5, address, state and retry count.
     */
    private ArrayList<UploadFileEntity> files;

    /**
     * Filled by checkUploadResults once no file is pending or due for a retry; this same map
     * instance is handed to the callback.
     */
    private Map<String, UploadResultEntity> uploadResults = new HashMap<String, UploadResultEntity>();

    /**
     * Stores the caller's list reference, so the entries updated here are the caller's objects.
     */
    public UploadBusinessModel(UploadCallback callback, ArrayList<UploadFileEntity> files)
    {
        this.callback = callback;
        this.files = files;
    }

    /**
     * Sets each entry's length from the file on disk and its md5 field from
     * UploadUtils.encodeBase64 of that file; uploadFiles runs it before building the token request
     * body from the same entries.
     */
    private void computeFileInfo() 
    {
        for (UploadFileEntity cdnEntity : files) 
        {
            File file = new File(cdnEntity.filePath);
            cdnEntity.length = file.length();
            cdnEntity.md5 = UploadUtils.encodeBase64(file);
        }
    }

    /**
     * After reporting onError, returns null without any request when a file is missing; otherwise
     * returns the token request's subscription, whose chain starts the per-file uploads.
     */
    public Subscription uploadFiles()
    {
        if (!filesExist()) 
        {
        	if(callback != null)
        		callback.onError("upload file not exist!");
        	
            return null;
        }

        computeFileInfo();

        // The token endpoint is scoped by the current user's uid, e.g. uid 42 gives
        // /users/42/files/upload_token.
        String uploadTokenUrl = "/users/" + UserManager.getInstance().getUid() + "/files/upload_token";

        // Body is the JSON of the token parameters built from files, sent with no media type.
        return new HttpRequest()
                .path(uploadTokenUrl)
                .body(RequestBody.create(null, new Gson().toJson(UploadUtils.toUploadTokenParam(files))))
                .post()
                .map(new Func1<String, UploadAddressResultEntity>()  
                {
                    @Override
                    public UploadAddressResultEntity call(String json) 
                    {
                        return UploadUtils.parseUploadAddress(json);
                    }
                })
                .filter(new Func1<UploadAddressResultEntity, Boolean>() 
                {
                    @Override
                    public Boolean call(UploadAddressResultEntity getUploadUrlResult) 
                    {
                        // A null answer, a nonzero code or an empty address list each report
                        // onError here, and the filter then returns false, so doOnNext never runs
                        // and no upload starts.
                        if (getUploadUrlResult == null 
                        		|| getUploadUrlResult.code != 0 
                        		|| CollectionUtils.isEmpty(getUploadUrlResult.data)) 
                        {
                        	if(callback != null)
                        		callback.onError("get upload token error!");
                        }

                        return getUploadUrlResult != null 
                        		&& getUploadUrlResult.code == 0 
                        		&& !CollectionUtils.isEmpty(getUploadUrlResult.data);
                    }
                })
                .doOnNext(new Action1<UploadAddressResultEntity>() 
                {
                    @Override
                    public void call(UploadAddressResultEntity getUploadUrlResult)
                    {
                        int fileCount = files.size();
                        // Pairs addresses with files by index, so data must hold at least
                        // files.size() entries; a shorter list throws inside doOnNext, which
                        // reaches the subscriber's onError.
                        for (int i = 0; i < fileCount; i++) 
                        {
                            final UploadFileEntity cdnEntity = files.get(i);
                            cdnEntity.uploadAddressEntity = getUploadUrlResult.data.get(i);
                            // State 0 marks the file as in flight and keeps checkUploadResults
                            // from reporting until this file's finish or error callback changes
                            // it.
                            cdnEntity.uploadState = 0;
                            uploadFileToCdn(cdnEntity);
                        }
                    }
                })
                .subscribe(new DefaultSubscriber<UploadAddressResultEntity>("UploadBusinessModel uploadCDNTask()")
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed or unreadable token request ends the batch as a bad answer does.
                        if(callback != null)
                            callback.onError("get upload token error!");
                    }
                });
    }

    /**
     * Starts one file's upload; called for each file from the token chain and again for each retry
     * from checkUploadResults.
     */
    public void uploadFileToCdn(final UploadFileEntity cdnEntity) 
    {
    	if(ChannelConfig.DEBUG_MODE)
    	{
    		Logger.debug("uploadCDNTask---" + "type=" + cdnEntity.type 
                			+ ", state=" + cdnEntity.uploadState
                            + ", filePath=" + cdnEntity.filePath 
                            + ", length=" + cdnEntity.length
                            + ", md5=" + cdnEntity.md5);
            File file = new File(cdnEntity.filePath);
            Logger.debug("exists=" + file.exists() + ", length=" + file.length());
    	}
    	
        UploadModel.getInstance().uploadFile
        (
                new UploadListener() 
                {
                    @Override
                    public void onStart(UploadTask task) 
                    {

                    }

                    @Override
                    public void onFinish(final HttpResult result) 
                    {
                        // Matches the finished upload back to its entry by comparing each address
                        // url with the request url, so every entry sharing that url is marked; a
                        // result with no request matches none.
                        Observable.from(files)
                                .filter(new Func1<UploadFileEntity, Boolean>() 
                                {
                                    @Override
                                    public Boolean call(UploadFileEntity cdnEntity) 
                                    {
                                        return cdnEntity.uploadAddressEntity != null 
                                        			   && result.getRequest() != null
                                        			   && cdnEntity.uploadAddressEntity.url.equals(result.getRequest().requestUrl);
                                    }
                                })
                                .doOnNext(new Action1<UploadFileEntity>() 
                                {
                                    @Override
                                    public void call(UploadFileEntity cdnEntity) 
                                    {
                                        // State 2 is the only state counted as success when
                                        // results are built.
                                        cdnEntity.uploadState = 2;
                                        
                                        if(ChannelConfig.DEBUG_MODE)
                                        	Logger.debug("onFinish---" + "type=" + cdnEntity.type 
                                        		     + ", uploadState=" + cdnEntity.uploadState);

                                        checkUploadResults();
                                    }
                                })
                                .subscribe(new DefaultSubscriber<UploadFileEntity>("uploadCDNTask onFinish"));

                    }

                    @Override
                    public void onError(final UploadTask task, String userInfo, Exception e) 
                    {
                        // Matches by the task's url in the same way; a null task matches no entry.
                        Observable.from(files)
                                .filter(new Func1<UploadFileEntity, Boolean>()
                                {
                                    @Override
                                    public Boolean call(UploadFileEntity cdnEntity) 
                                    {
                                        return cdnEntity.uploadAddressEntity != null
                                        		&& task != null 
                                        		&& cdnEntity.uploadAddressEntity.url.equals(task.getUrl());
                                    }
                                })
                                .doOnNext(new Action1<UploadFileEntity>() 
                                {
                                    @Override
                                    public void call(UploadFileEntity cdnEntity) 
                                    {
                                        // State 3 lets checkUploadResults restart this file while
                                        // its retryCount is under 2.
                                        cdnEntity.uploadState = 3;
                                        
                                        if(DebugUtils.isDebug() && ChannelConfig.DEBUG_MODE)
                                        	Logger.debug("onError---" + "type=" + cdnEntity.type 
                                        		     + ", uploadState=" + cdnEntity.uploadState);

                                        checkUploadResults();
                                    }
                                })
                                .subscribe(new DefaultSubscriber<UploadFileEntity>("uploadCDNTask onError"));

                    }
                }, cdnEntity
        )
                .onErrorReturn(new ResultErrorHandler<HttpResponse>() 
                {
                    @Override
                    public HttpResponse fallback(Throwable ex) 
                    {
                        // Upload errors are logged and posted to the Bugly crash reporter, then
                        // replaced by a null response so the stream ends without an error.
                        Logger.error(ex.getMessage());
                        CrashReport.postCatchedException(ex);
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber<HttpResponse>("UploadBusinessModel handleGetUploadUrlResult()"));
    }

    /**
     * Synchronized on this model, so calls from the upload callbacks run one at a time while they
     * read and change file states.
     */
    private synchronized void checkUploadResults() {
        boolean allSuccess = true;

        // 失败的文件最多重试两次，仍有上传中的文件时先不汇总结果
        for (UploadFileEntity cdn : files) 
        {
            // Only the first retryable file is restarted per call; others wait for later calls
            // from upload callbacks. Example: a file that fails each time goes from retryCount 0
            // to 1, then 1 to 2, and on its third error stays at state 3 and counts as failed, so
            // it is tried three times.
            if (cdn.uploadState == 3 && cdn.retryCount < 2) 
            {
                cdn.uploadState = 0;
                cdn.retryCount++;
                uploadFileToCdn(cdn);
                return;
            } 
            else if (cdn.uploadState == 0) 
            {
                // A file still at state 0 has an upload outstanding, so no result is built yet.
                return;
            }
        }

        // Reached only when every file is at state 2, or at state 3 with retryCount of 2 or more.
        for (UploadFileEntity cdn : files) 
        {
            UploadResultEntity result = new UploadResultEntity();
            // Successful entries get code 0 and the address's effect_url; failed ones keep the
            // entity as constructed.
            if (cdn.uploadState == 2) 
            {
                result.code = 0;
                result.url = cdn.uploadAddressEntity.effect_url;
            }
            else 
            {
                allSuccess = false;
            }
            // Keyed by filePath, so two entries with the same path leave only the later one's
            // result.
            uploadResults.put(cdn.filePath, result);
        }

        // A single failed file sends the whole map, successes included, to onFailure.
        if (allSuccess) 
        {
            notifySuccess();
        } 
        else 
        {
           notifyFailure();
        }
    }

    /**
     * Hands over the shared result map; does nothing when callback is null.
     */
    private void notifySuccess() 
    {
        if (callback != null) 
        {
            callback.onSuccess(uploadResults);
        }
    }

    private void notifyFailure() 
    {
        if (callback != null) 
        {
            callback.onFailure(uploadResults);
        }
    }

    /**
     * Returns false when CollectionUtils.isEmpty reports the list empty or at the first path
     * FileUtils.exists rejects; returns true only when every path passes.
     */
    public boolean filesExist()
    {
        if (!CollectionUtils.isEmpty(files))
        {
            for (UploadFileEntity cdn : files)
            {
                if (!FileUtils.exists(cdn.filePath)) 
                {
                    return false;
                }
            }
        }
        else 
        {
            return false;
        }
        return true;
    }
}
