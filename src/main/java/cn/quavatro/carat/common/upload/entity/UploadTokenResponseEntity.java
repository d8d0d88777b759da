/*
 * One token response entry: md5, HTTP method, upload url, effect url and the headers to send.
 */
package cn.quavatro.carat.common.upload.entity;

/**
 * 类描述：carat-Android 上传短视频
 */
public class UploadTokenResponseEntity {

    public String md5;
    public String method;

    public String url;
    public String effect_url;
    public UploadTokenHeader headers;
}
