package cn.quavatro.carat.common.imageselect.launcher;

import android.app.Activity;
import android.content.Intent;

import cn.quavatro.carat.common.imageselect.view.ImageSelectActivity;

/**
 * Starts the image selector for a result. It answers requestCode with the chosen paths as a string
 * list under SELECT_RESULT: in crop mode the one cropped image, else up to count photos.
 */
public final class ImageSelectLauncher {

    public static final String SELECT_RESULT = "select_result";

    public static final String EXTRA_CROP = "crop";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_SCALE = "scale";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";

    private ImageSelectLauncher() {
    }

    /**
     * @param crop       one photo is picked and cropped to width/height = scale
     * @param count      the most photos picked without crop
     * @param showCamera the grid starts with the take-picture entry
     */
    public static void launch(Activity activity, int requestCode, boolean crop, int count, float scale,
                              boolean showCamera) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra(EXTRA_CROP, crop);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putExtra(EXTRA_SCALE, scale);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        activity.startActivityForResult(intent, requestCode);
    }
}
