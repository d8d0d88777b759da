/*
 * Starts image and video pickers for JavaScript and keeps each caller's Callback in a static
 * field. Each pick method saves its callback in its own field, then launches ImageSelectLauncher
 * or LocalVideosActivity with REQUEST_IMAGE_CODE or REQUEST_VIDEO_CODE. This class never invokes
 * pickImageCallback or pickVideoCallback itself. The crop callbacks are answered when a Label
 * event arrives on the main thread through EventBus. extractVideoFrame separately grabs one frame
 * from a local video and saves it as a file. Because the fields are static, a new request of the
 * same kind replaces any pending callback.
 */
package cn.quavatro.carat.reactnative.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.quavatro.carat.business.video.activity.LocalVideosActivity;
import cn.quavatro.carat.common.crop.label.Label;
import cn.quavatro.carat.common.imageselect.launcher.ImageSelectLauncher;
import cn.quavatro.carat.common.util.PathUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaPickerModule {
    /**
     * All image and crop launches share REQUEST_IMAGE_CODE, so the request code alone cannot tell
     * a plain pick from a crop; only the filled callback field can.
     */
    public static final int REQUEST_IMAGE_CODE = 0x11;
    public static final int REQUEST_VIDEO_CODE = 0x12;

    public static Callback pickImageCallback;
    public static Callback pickVideoCallback;
    public static Callback coverCropCallback;
    public static Callback avatarCropCallback;
    public static Callback rawCropCallback;

    public MediaPickerModule() {
        // Registration happens once per instance, so every constructed instance receives Label
        // events.
        EventBus.getDefault().register(this);
    }

    public void pickImages(Activity activity, int maxCount, Callback callback) {
        pickImageCallback = callback;
        ImageSelectLauncher.launch(activity, REQUEST_IMAGE_CODE, false, maxCount, 1.0f, false);
    }

    public void pickVideo(Activity activity, Callback callback) {
        pickVideoCallback = callback;
        activity.startActivityForResult(new Intent(activity, LocalVideosActivity.class), REQUEST_VIDEO_CODE);
    }

    public void pickCoverImage(Activity activity, Callback callback) {
        coverCropCallback = callback;
        // This call differs from pickLandscapeImage only in its last launcher flag. The results
        // also differ in shape: cover receives a {url, color} map, while landscape receives a bare
        // path string.
        ImageSelectLauncher.launch(activity, REQUEST_IMAGE_CODE, true, 1, 1.7777f, true);
    }

    public void pickLandscapeImage(Activity activity, Callback callback) {
        rawCropCallback = callback;
        ImageSelectLauncher.launch(activity, REQUEST_IMAGE_CODE, true, 1, 1.7777f, false);
    }

    public void pickAvatarImage(Activity activity, Callback callback) {
        avatarCropCallback = callback;
        ImageSelectLauncher.launch(activity, REQUEST_IMAGE_CODE, true, 1, 1.0f, true);
    }

    /**
     * If the file does not exist, the callback is never invoked. If no frame can be decoded, it is
     * invoked with no arguments.
     */
    public void extractVideoFrame(String url, Callback callback) {
        if(new File(url).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // url is used as a local file path, both for the exists() check and as the data
            // source.
            retriever.setDataSource(url);
            Bitmap thumb = retriever.getFrameAtTime();
            try {
                // The retriever is released as soon as the frame is taken; the returned Bitmap
                // stays usable after release.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (thumb == null) {
                callback.invoke();
            } else {
                // saveBitmapToFile returns null when the file cannot be opened, in which case JS
                // receives a null path.
                callback.invoke(saveBitmapToFile(thumb));
            }
        }
    }

    protected String saveBitmapToFile(Bitmap bitmap) {
        // Gives a name like <recordDir><millis>_media_record.jpg, or null when the file cannot be
        // created. The bytes written are PNG whatever the extension.
        File file = new File(PathUtils.getRecordDir() + System.currentTimeMillis() + "_media_record.jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Quality 100 has no effect for PNG, which is a lossless format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    public void onEventMainThread(Label label) {
        // A Label with non-empty text is treated as a finished crop. Every pending crop callback
        // receives it and is cleared after firing, so each one fires at most once. Avatar and
        // cover receive {url: text, color: "#0A0A0A"}, while raw receives the path string.
        if(label != null && !TextUtils.isEmpty(label.text)) {
            if (avatarCropCallback != null) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("url", label.text);
                writableMap.putString("color", "#0A0A0A");
                avatarCropCallback.invoke(writableMap);
                avatarCropCallback = null;
            }
            if (coverCropCallback != null) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("url", label.text);
                writableMap.putString("color", "#0A0A0A");
                coverCropCallback.invoke(writableMap);
                coverCropCallback = null;
            }
            if (rawCropCallback != null) {
                rawCropCallback.invoke(label.text);
                rawCropCallback = null;
            }
        }
    }
}
