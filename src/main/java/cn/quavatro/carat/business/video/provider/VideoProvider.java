/*
 * Queries the device's external video table for six columns, newest modified first. Each row that
 * has a path and a MIME type becomes a LocalVideo, handed to the listener one at a time before
 * loadVideos returns. When no listener is set, rows are still read but nothing is delivered, so
 * setListener has to come first.
 */
package cn.quavatro.carat.business.video.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.quavatro.carat.business.video.entity.LocalVideo;

import com.quavatro.ingkee.base.utils.io.CloseUtils;

/**
 * Reads the videos of the device's MediaStore, newest first, on the calling thread.
 */
public class VideoProvider implements VideoSource {

    public interface VideoListener {
        void onVideo(LocalVideo video);
    }

    /**
     * This order fixes the cursor indexes 0 to 5 that loadVideos reads, so reordering it would
     * mismatch the LocalVideo fields.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.ORIENTATION
    };

    private final Context context;
    private VideoListener listener;

    public VideoProvider(Context context) {
        // Only the application context is kept, so the provider holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    /**
     * Each row with a path and a MIME type becomes one LocalVideo for the listener. Nothing is
     * reported when the store cannot be queried.
     */
    @Override
    public void loadVideos() {
        Cursor cursor = null;
        try {
            // A null selection asks for every video row; the sort string orders them by
            // DATE_MODIFIED, descending.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String mimeType = cursor.getString(1);
                if (path == null || mimeType == null) {
                    continue;
                }
                LocalVideo video = new LocalVideo(path, mimeType, cursor.getLong(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getInt(5));
                if (listener != null) {
                    listener.onVideo(video);
                }
            }
        } finally {
            // Runs on every exit, including the early return for a null cursor and any exception
            // from the query or the listener.
            CloseUtils.closeQuietly(cursor);
        }
    }
}
