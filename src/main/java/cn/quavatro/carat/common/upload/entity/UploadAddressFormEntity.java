/*
 * Wraps a string-to-string map of form fields for an upload destination.
 */
package cn.quavatro.carat.common.upload.entity;

import java.io.Serializable;
import java.util.HashMap;

public class UploadAddressFormEntity implements Serializable{

    public HashMap<String, String> map = new HashMap<String, String>();
}
