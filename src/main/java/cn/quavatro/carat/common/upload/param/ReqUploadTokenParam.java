/*
 * Request body for an upload token: a list of files, each described by md5, type and length.
 */
package cn.quavatro.carat.common.upload.param;

import cn.quavatro.carat.common.upload.entity.UploadTokenEntity;

import java.util.ArrayList;

/**
 * 类描述：carat-Android 获取上传token
 */
public class ReqUploadTokenParam{

    public ArrayList<UploadTokenEntity> resource;
}
