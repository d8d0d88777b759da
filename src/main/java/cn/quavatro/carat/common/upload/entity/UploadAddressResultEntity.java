/*
 * Carries a status code (default -1), a message and a list of upload destinations.
 */
package cn.quavatro.carat.common.upload.entity;

import java.util.ArrayList;

/**
 * 类描述：carat_Android
 */
public class UploadAddressResultEntity{

    public int code = -1;
    public String msg;

    public ArrayList<UploadAddressEntity> data = new ArrayList<>();

}
