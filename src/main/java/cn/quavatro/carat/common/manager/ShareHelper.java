/*
 * Shares a local image file to one social platform through the Umeng ShareAction API. The file is
 * decoded into a Bitmap, wrapped in a UMImage set to PNG, and sent with a listener whose callbacks
 * all do nothing, so the caller gets no report of success, error or cancel.
 */
package cn.quavatro.carat.common.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.quavatro.carat.common.util.FileUtils;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 分享帮助类
 */
public class ShareHelper {


    /**
     * 分享功能
     *
     * @param imgPath 文件路径
     */
    public static void share(Activity activity, SHARE_MEDIA shareMedia, String imgPath) {
        // A missing file or a null activity stops here with an empty-text toast, before the file
        // is read.
        if (!FileUtils.isFileExists(imgPath) || activity == null) {
            ToastUtils.show("");
            return;
        }
        Bitmap bitmap = null;
        try {
            FileInputStream fin = new FileInputStream(imgPath);
            bitmap = BitmapFactory.decodeStream(fin);
            fin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        UMImage umImage = new UMImage(activity, bitmap);
        // Sets the format UMImage uses when it compresses the bitmap.
        umImage.compressFormat = Bitmap.CompressFormat.PNG;
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(umImage)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }


}
