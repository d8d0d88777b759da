package cn.quavatro.carat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store for runs on the JVM (the start and the tests): the "media" provider,
 * answering the image and video queries the app makes from the rows added here. Image rows point
 * at real JPEG files written by addImage; addVideoFile writes a video file, and tells Android's
 * MediaMetadataRetriever its length, size and frames.
 */
public class TestMedia extends ContentProvider {

    private static final List<Object[]> images = new ArrayList<>();
    private static final List<Object[]> videos = new ArrayList<>();

    /** Registers the provider with no rows. */
    public static void install() {
        images.clear();
        videos.clear();
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
    }

    /** Writes a width x height JPEG of one colour into the album (bucket) and lists it. */
    public static File addImage(Context context, String album, int color, int width, int height) throws IOException {
        File dir = new File(context.getExternalFilesDir(null), album);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + images.size() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        images.add(new Object[]{file.getAbsolutePath(), String.valueOf(images.size() + 1),
                String.valueOf(album.hashCode()), album, "image/jpeg", file.getName()});
        return file;
    }

    /** Lists a video; duration in milliseconds. */
    public static void addVideo(String path, String mimeType, long duration, int width, int height) {
        videos.add(new Object[]{path, mimeType, duration, width, height, 0});
    }

    /**
     * Writes an mp4 file (its file-type box only: nothing here decodes video) of that duration in
     * milliseconds into the album and lists it. The video shows one colour throughout, so
     * MediaMetadataRetriever answers that frame at the times the app (getFrameAtTime(), 1 us here)
     * and Android's thumbnails (the middle) ask for.
     */
    public static File addVideoFile(Context context, String album, long duration, int color, int width, int height) throws IOException {
        File dir = new File(context.getExternalFilesDir(null), album);
        dir.mkdirs();
        File file = new File(dir, "VID_" + videos.size() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(color);
        for (long micros : new long[]{1, duration * 500}) {
            ShadowMediaMetadataRetriever.addFrame(path, micros, frame);
        }
        addVideo(path, "video/mp4", duration, width, height);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().contains("/images/")) {
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME};
            MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
            for (Object[] row : images) {
                if (selectionArgs == null || Arrays.asList(selectionArgs).contains(row[4])) {
                    cursor.addRow(project(row, columns, projection));
                }
            }
            return cursor;
        }
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.ORIENTATION};
        MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
        for (Object[] row : videos) {
            cursor.addRow(project(row, columns, projection));
        }
        return cursor;
    }

    /** The row's values of the asked columns, in their order; all of them when none are asked. */
    private static Object[] project(Object[] row, String[] columns, String[] projection) {
        if (projection == null) {
            return row;
        }
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            int at = Arrays.asList(columns).indexOf(projection[i]);
            values[i] = at < 0 ? null : row[at];
        }
        return values;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
