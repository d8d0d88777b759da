package com.quavatro.ingkee.network.upload.param;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.request.ParamAnnotations;

import java.io.File;

/**
 * One file sent as the whole request body to an upload address; method is "PUT" or "POST".
 */
@ParamAnnotations.Api(bodyType = 3)
public class ReqUploadParam extends IParamEntity {

    public transient String method = "PUT";

    File file;

    public ReqUploadParam(String url, File file) {
        super(url);
        this.file = file;
    }
}
