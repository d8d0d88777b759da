package cn.quavatro.carat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media store for runs on the JVM (the start and the tests): the "media" provider,
 * answering the image and video queries the app makes from the rows added here. Image rows point
 * at real JPEG files written by addImage.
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
                String.valueOf(album.hashCode()), album, "image/jpeg"});
        return file;
    }

    /** Lists a video; duration in milliseconds. */
    public static void addVideo(String path, String mimeType, long duration, int width, int height) {
        videos.add(new Object[]{path, mimeType, duration, width, height, 0});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().contains("/images/")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE});
            for (Object[] row : images) {
                if (selectionArgs == null || Arrays.asList(selectionArgs).contains(row[4])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.ORIENTATION});
        for (Object[] row : videos) {
            cursor.addRow(row);
        }
        return cursor;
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
