/*
 * Describes one file by md5, type and length, as an entry in ReqUploadTokenParam.
 */
package cn.quavatro.carat.common.upload.entity;

/**
 * 类描述：carat_Android
 */
public class UploadTokenEntity {

    public String md5;
    public String type;
    public long length;
}
