/*
 * Reads video metadata and makes preview bitmaps. Frames come either from ThumbnailUtils or from a
 * caller-owned MediaMetadataRetriever at a given time, and are center-cropped and scaled to the
 * requested size. Duration and rotation each open and release their own retriever and return 0 on
 * any failure. The preview image is written on an RxJava IO thread, and only when the target file
 * does not exist yet.
 */
package cn.quavatro.carat.common.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.quavatro.ingkee.network.http.DefaultSubscriber;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoUtils {
    private static final String TAG = VideoUtils.class.getSimpleName();

    /**
     * Recycles the full-size frame once the scaled copy is made, so only the returned bitmap stays
     * usable.
     */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * The caller creates and releases the retriever; this method only points it at videoPath. time
     * is in microseconds, and on an exception the trace is printed and null, or the unscaled frame
     * if scaling failed, is returned.
     */
    public static Bitmap extractFrame(MediaMetadataRetriever retriever,
                                      String videoPath, long time, int width, int height) {
        Bitmap bitmap = null;
        if (retriever != null) {
            try {
                retriever.setDataSource(videoPath);
                bitmap = retriever.getFrameAtTime(time);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 视频时长
     *
     * @return 视频时长
     */
    public static long getVideoDuration(String videoPath) {
        // The result is in milliseconds; a missing file or absent or unparsable metadata gives 0.
        if (new File(videoPath).exists()) {
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);
                return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * 获取视频旋转方向
     *
     * @return 视频旋转角度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getVideoRotation(String videoPath) {
        if (new File(videoPath).exists()) {
            MediaMetadataRetriever mmr = null;
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);

                // Rotation metadata needs API 17, so older devices always report 0; otherwise the
                // value is in degrees, such as 90.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    return Integer.parseInt(rotation);
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Exception ex) {
                        // ignore failures while cleaning up
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Returns at once: Observable.just emits on the calling thread, but buildVideoPreImg moves the
     * work to Schedulers.io(), and the result and errors go to DefaultSubscriber.
     */
    public static void saveVideoPreImg(String videoPath, String imgPath) {
        Observable.just(videoPath)
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return buildVideoPreImg(videoPath, imgPath);
                    }
                })
                .subscribe(new DefaultSubscriber("VideoUtils saveLocalVideoPreImg() "));
    }

    public static Observable<String> buildVideoPreImg(final String videoPath, final String imgPath) {
        return Observable.just(videoPath)
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // An existing file is kept as is; otherwise the 368x640 mini thumbnail is
                        // saved to imgPath.
                        if (!FileUtils.exists(imgPath)) {
                            Bitmap bitmap = createVideoThumbnail(videoPath, 368, 640, MediaStore.Images.Thumbnails.MINI_KIND);
                            BitmapUtils.saveBitmap(imgPath, bitmap);
                        }
                    }
                });
    }

    /**
     * 计算视频码率
     *
     * @return 视频码率
     */
    public static int getVideoBitrate(String videoPath, long duration) {
        // Size times 8 over duration; with a size in bytes and a duration in milliseconds from
        // getVideoDuration this is about kilobits per second, so 1,000,000 and 10,000 give 800. A
        // missing file or a non-positive duration gives 0.
        if (FileUtils.exists(videoPath) && duration > 0) {
            return (int) ((FileUtils.getFileSize(videoPath) * 8) / duration);
        } else {
            return 0;
        }
    }
}
