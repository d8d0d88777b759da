package cn.quavatro.carat.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import cn.quavatro.carat.business.im.callback.OnGiftSentListener;
import cn.quavatro.carat.business.im.dialog.GiftPromptDialog;
import cn.quavatro.carat.business.im.dialog.SendGiftDialog;
import cn.quavatro.carat.business.im.entity.GiftEntity;
import cn.quavatro.carat.common.crop.dialog.CropUriDataDialog;
import cn.quavatro.carat.common.crop.dialog.PickLocalImageDialog;

import java.io.File;

/**
 * Opens the app's dialogs: the local photo picker, the crop, the gift sender and its first-time
 * prompt.
 */
public final class GiftSendHelper {

    private GiftSendHelper() {
    }

    /**
     * Shows the local photo picker; a picked photo is cropped to width/height = scale.
     */
    public static void start(Activity activity, float scale) {
        new PickLocalImageDialog(activity, scale).show();
    }

    /**
     * Shows the crop of the file; its select button posts the cropped path as a Label.
     */
    public static void startCrop(Context context, File file, float scale) {
        CropUriDataDialog dialog = new CropUriDataDialog(context);
        dialog.loadUri(Uri.fromFile(file), scale);
        dialog.show();
    }

    public static void sendGift(Context context, GiftEntity gift, String targetId, OnGiftSentListener listener) {
        new SendGiftDialog(context, gift, targetId, listener).show();
    }

    public static void showPromptDialog(Context context, GiftPromptDialog.ClickListener listener) {
        GiftPromptDialog dialog = new GiftPromptDialog(context);
        dialog.setListener(listener);
        dialog.show();
    }
}
