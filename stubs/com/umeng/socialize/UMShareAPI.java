// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize). Umeng share is not served here, and the
// platforms it hands a share to (the WeChat app) are other apps that are not on this device. It keeps
// a record of each share it is handed, which a run or test can read.
package com.umeng.socialize;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final List<ShareAction> shares = new ArrayList<>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** The shares handed over so far, oldest first. */
    public List<ShareAction> getShares() {
        return shares;
    }

    void record(ShareAction action) {
        Log.d("UMShareAPI", "share " + action);
        shares.add(action);
    }
}
