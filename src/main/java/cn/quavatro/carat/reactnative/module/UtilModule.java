package cn.quavatro.carat.reactnative.module;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.quavatro.carat.common.manager.ShareHelper;
import cn.quavatro.carat.common.manager.StatisticsTracker;
import cn.quavatro.carat.common.util.PathUtils;
import cn.quavatro.carat.reactnative.converter.QrCodeGenerator;
import cn.quavatro.carat.reactnative.converter.ReactDataConverter;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Feedback, QR code, share and tracking for JS.
 */
public class UtilModule {
    public static final int SHARE_TYPE_WEIXIN = 0;
    public static final int SHARE_TYPE_WEIXIN_CIRCLE = 1;

    /**
     * Opens the Ali feedback screen. The SDK has one feedback page, so type does not change it.
     */
    public void goFeedBack(String type) {
        FeedbackAPI.openFeedbackActivity();
    }

    /**
     * Renders content as a size x size QR code, saves it as a PNG under the image dir and answers
     * its path. Empty content or a failed write answers with no arguments.
     */
    public void getQRCodeImage(String content, int size, Callback callback) {
        Bitmap bitmap = QrCodeGenerator.encodeQrCode(content, size, size);
        if (bitmap == null) {
            callback.invoke();
            return;
        }
        PathUtils.ensureDir(PathUtils.getImageDir());
        File file = new File(PathUtils.getImageDir() + System.currentTimeMillis() + "_qrcode.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            callback.invoke();
            return;
        }
        callback.invoke(file.getAbsolutePath());
    }

    /**
     * type 0 shares to a WeChat friend, 1 to WeChat Moments; other types share nothing.
     */
    public void shareImage(Activity activity, String imagePath, int type) {
        if (type == SHARE_TYPE_WEIXIN) {
            ShareHelper.share(activity, SHARE_MEDIA.WEIXIN, imagePath);
        } else if (type == SHARE_TYPE_WEIXIN_CIRCLE) {
            ShareHelper.share(activity, SHARE_MEDIA.WEIXIN_CIRCLE, imagePath);
        }
    }

    /**
     * An event with no data is not reported, as StatisticsTracker skips a null value.
     */
    public void track(String action, ReadableMap data) {
        StatisticsTracker.track(action, ReactDataConverter.toJsonObject(data));
    }
}
