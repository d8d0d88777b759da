/*
 * Wraps the header map that UploadModel copies into each upload request.
 */
package cn.quavatro.carat.common.upload.entity;

import java.io.Serializable;
import java.util.HashMap;

public class UploadAddressHeaderEntity implements Serializable {

    public HashMap<String, String> map = new HashMap<>();
}
