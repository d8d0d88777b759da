/*
 * Gson-mapped envelope of an API answer: a status code, a message and a payload whose type T the
 * caller chooses.
 */
package cn.quavatro.carat.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 通用API返回数据
 */
public class BaseResponseEntity<T> implements Serializable {

    /**
     * Defaults to -1, so a body without a code field counts as a failure; isSuccess accepts only
     * 0.
     */
    @SerializedName("code")
    public int code = -1;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "BaseResponseEntity{" +
                "dm_error=" + code +
                ", error_msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
