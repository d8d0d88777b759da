// Stand-in for Umeng share's ShareAction (com.umeng.socialize): collects the platform, text and media
// of a share and hands it over. The platform's app (WeChat) is not on this device and no WeChat SDK is
// part of this build, so after onStart the listener hears onError, as the real SDK reports a platform
// that is not installed; the share is recorded in UMShareAPI.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMImage getMedia() {
        return media;
    }

    public void share() {
        UMShareAPI.get(activity).record(this);
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new Throwable("the " + platform + " app is not installed"));
        }
    }

    @Override
    public String toString() {
        return "ShareAction[" + platform + ", text=" + text + ", media=" + media + "]";
    }
}
