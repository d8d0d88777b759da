/*
 * Describes one file to upload: its path, md5, type, length and destination, plus upload-state and
 * retry counters that both start at 0.
 */
package cn.quavatro.carat.common.upload.entity;

import java.io.Serializable;

/**
 * 类描述：carat_Android上传文件
 */
public class UploadFileEntity implements Serializable{
    private static final long serialVersionUID = 1L;

    public String filePath;
    public String md5;
    public String type;
    /**
     * Must be non-null before UploadModel.uploadFile or uploadFiles runs, because both write
     * fileLocalPath into it.
     */
    public UploadAddressEntity uploadAddressEntity;

    public long length;
    public int uploadState = 0;
    public int retryCount = 0;

}
