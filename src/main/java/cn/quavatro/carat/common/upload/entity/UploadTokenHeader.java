/*
 * Maps the Gson-named HTTP header fields Date, Content-Md5, Content-Type, Content-Length and
 * Authorization to lists of strings, so each header can carry several values.
 */
package cn.quavatro.carat.common.upload.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UploadTokenHeader {

    @SerializedName("Date")
    public ArrayList<String> date;

    @SerializedName("Content-Md5")
    public ArrayList<String> md5;

    @SerializedName("Content-Type")
    public ArrayList<String> type;

    @SerializedName("Content-Length")
    public ArrayList<String> length;

    @SerializedName("Authorization")
    public ArrayList<String> authorization;
}
