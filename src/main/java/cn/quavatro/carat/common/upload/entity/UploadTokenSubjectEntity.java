/*
 * Adds to BaseResponseEntity a list of token response entries read from the response field.
 */
package cn.quavatro.carat.common.upload.entity;

import cn.quavatro.carat.common.entity.BaseResponseEntity;

import java.util.ArrayList;

/**
 * 类描述：carat-Android 上传短视频 data
 */
public class UploadTokenSubjectEntity extends BaseResponseEntity{

    public ArrayList<UploadTokenResponseEntity> response;


}
