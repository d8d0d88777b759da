/*
 * Finds the device's JPEG and PNG images on an IO executor and groups them into albums by storage
 * bucket, newest modified first. Each image's PhotoInfo goes both into its bucket album and into a
 * combined all-photos album, which leads the result list whenever any bucket exists. scan calls
 * onStart on the caller's thread, queues a ScanTask, and the task posts onComplete with the list
 * to the main thread. An exception during the query or the row loop leaves the list empty, because
 * albums is filled only after the loop.
 */
package cn.quavatro.carat.common.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.crop.entity.PhotoAlbum;
import cn.quavatro.carat.common.crop.entity.PhotoInfo;

import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.io.CloseUtils;
import com.quavatro.ingkee.base.utils.rx.RxExecutors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地图片扫描器
 */
public class ImageScanner {

    /**
     * Bound to the main looper, so onComplete reaches the listener on the UI thread even though
     * the scan runs on an IO thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public ImageScanner(Context context) {
        this.context = context;
    }

    /**
     * 扫描本地图片
     */
    public void scan(ScanListener listener) {
        // Runs synchronously before the task is queued, so onStart always precedes onComplete.
        listener.onStart();
        RxExecutors.Io.execute(new ScanTask(listener));
    }

    class ScanTask implements Runnable {

        private ScanListener listener = null;
        /**
         * Filled from the bucket map only after every cursor row is read, and handed to onComplete
         * as is.
         */
        private ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
        /**
         * Collects every scanned photo in cursor order, so its first element is the most recently
         * modified image overall.
         */
        PhotoAlbum allPhotosAlbum = new PhotoAlbum(DebugUtils.getString(R.string.all_photos));

        ScanTask(ScanListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();

            // 只查询jpeg和png的图片
            Cursor cursor = null;
            try {
                // The two placeholders bind to the two MIME strings; a null projection returns all
                // columns; DATE_MODIFIED DESC puts newer rows first.
                cursor = contentResolver.query(imageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                // Keyed by BUCKET_ID rather than display name, so two folders sharing a name
                // remain separate albums.
                HashMap<String, PhotoAlbum> photoAlbums = new HashMap<String, PhotoAlbum>();

                while (cursor.moveToNext()) {
                    // 获取图片的路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                    // 获取该图片的目录ID
                    String dirId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String dirName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                    // 根据图片的目录ID将该图片包含到相册中
                    if (!photoAlbums.containsKey(dirId)) {
                        // The first row seen for a bucket becomes its cover; given the descending
                        // sort that is the folder's newest image.
                        PhotoAlbum album = new PhotoAlbum();
                        album.name = dirName;
                        album.count++;
                        // A non-numeric _ID makes parseInt throw, which ends the scan in the catch
                        // block.
                        album.thumbnailId = Integer.parseInt(id);
                        album.path = path;
                        PhotoInfo info = new PhotoInfo(Integer.parseInt(id), path);
                        album.photoList.add(info);
                        allPhotosAlbum.photoList.add(info);
                        allPhotosAlbum.count++;
                        photoAlbums.put(dirId, album);
                    } else {
                        PhotoAlbum album = photoAlbums.get(dirId);
                        album.count++;
                        PhotoInfo info = new PhotoInfo(Integer.parseInt(id), path);
                        album.photoList.add(info);
                        allPhotosAlbum.photoList.add(info);
                        allPhotosAlbum.count++;
                    }
                }

                // HashMap iteration order is unspecified, so bucket albums come out in no defined
                // order.
                for (String dirId : photoAlbums.keySet()) {
                    albums.add(photoAlbums.get(dirId));
                }

                // A non-empty album list implies at least one photo was added, so get(0) has an
                // element; the combined album is then inserted at index 0.
                if (!CollectionUtils.isEmpty(albums)) {
                    allPhotosAlbum.thumbnailId = allPhotosAlbum.photoList.get(0).thumbnailId;
                    allPhotosAlbum.path = allPhotosAlbum.photoList.get(0).path;
                    albums.add(0, allPhotosAlbum);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CloseUtils.closeQuietly(cursor);
                // Also when the query or an id parse throws, so onComplete always follows onStart.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(albums);
                    }
                });
            }
        }
    }

    public interface ScanListener {
        void onStart();

        void onComplete(ArrayList<PhotoAlbum> albums);
    }
}
