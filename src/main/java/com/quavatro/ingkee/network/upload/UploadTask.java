package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

/**
 * One upload under way: the address its file goes to.
 */
public class UploadTask {

    private final ReqUploadParam param;

    UploadTask(ReqUploadParam param) {
        this.param = param;
    }

    public String getUrl() {
        return param.requestUrl;
    }
}
