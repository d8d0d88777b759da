/*
 * Holds one upload destination (target url, HTTP method, headers, form fields) plus the local file
 * path and md5 of the file to send there.
 */
package cn.quavatro.carat.common.upload.entity;

import java.io.Serializable;

/**
 * 类描述：carat_Android上传文件
 */
public class UploadAddressEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    public String url = "";
    public String method = "";
    public String effect_url = "";
    public String fileLocalPath;
    public String md5;

    public UploadAddressHeaderEntity headers;
    public UploadAddressFormEntity formModel;
}
