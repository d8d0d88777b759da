/*
 * Holds an upload outcome: a status code defaulting to -1 and a url.
 */
package cn.quavatro.carat.common.upload.entity;

/**
 * 类描述：carat_Android
 */
public class UploadResultEntity {

    public int code = -1;
    public String url;
}
