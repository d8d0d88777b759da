/*
 * Singleton that turns local image files into fixed-size thumbnails on one background LoaderThread
 * and shows them in ImageViews. display records which path each view now wants, serves memoryCache
 * hits immediately, and otherwise queues an ImageRequest. The loader waits on the request list's
 * monitor, takes one request at a time, decodes it, caches it, and shows it only if the view still
 * wants that path. Results travel back through handler and then the view's own post.
 */
package cn.quavatro.carat.common.crop.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/**
 * Loader for image,will load image async and return a thumbnail of bitmap
 */
public class ImageLoader {

    private static ImageLoader instance;
    private BitmapCache memoryCache = new BitmapCache();
    /**
     * Weak keys let the map drop views that are no longer referenced elsewhere; the synchronized
     * wrapper is needed because the caller's thread writes and the loader thread reads.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Bound to the looper of the thread whose first getInstance call constructs the singleton.
     */
    private Handler handler = new Handler();
    RequestQueue requestQueue = new RequestQueue();
    LoaderThread loaderThread = new LoaderThread();

    /**
     * 私有构造方法
     */
    private ImageLoader() {
        // One below normal priority, so decoding yields to the UI thread.
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * 得到实例
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 异步加载并展示图片缩略图
     */
    public void display(String url, int width, int height, ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            queueRequest(url, width, height, imageView);
        }
    }

    private void queueRequest(String url, int width, int height, ImageView imageView) {
        try {
            // Removes a still-queued request for the same view, so a reused view does not wait
            // behind a load it no longer needs.
            requestQueue.cancelFor(imageView);
            ImageRequest request = new ImageRequest(url, width, height, imageView);
            synchronized (requestQueue.requests) {
                requestQueue.requests.offer(request);
                requestQueue.requests.notifyAll();
            }

            // Started lazily on the first queued request; the NEW check keeps start from being
            // called a second time, which would throw.
            if (loaderThread.getState() == Thread.State.NEW)
                loaderThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class ImageRequest {
        public String path;
        public ImageView view;
        public int width;
        public int height;

        public ImageRequest(String path, int width, int height, ImageView view) {
            this.path = path;
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    class RequestQueue {
        private Queue<ImageRequest> requests = new LinkedList<ImageRequest>();

        /**
         * Returning right after remove ends the iteration, so the for-each never continues over a
         * modified list and no ConcurrentModificationException is raised.
         */
        public void cancelFor(ImageView view) {
            synchronized (requests) {
                if (requests.size() == 0)
                    return;

                for (ImageRequest request : requests) {
                    if (request.view == view) {
                        requests.remove(request);
                        return;
                    }
                }
            }
        }
    }

    class LoaderThread extends Thread {
        public void run() {
            try {
                while (true) {
                    synchronized (requestQueue.requests) {
                        // Checked under the lock, so an offer and its notifyAll cannot fall
                        // between the check and the wait.
                        if (requestQueue.requests.size() == 0) {
                            requestQueue.requests.wait();
                        }
                    }
                    if (requestQueue.requests.size() != 0) {
                        ImageRequest request = null;
                        synchronized (requestQueue.requests) {
                            if (!requestQueue.requests.isEmpty()) {
                                try {
                                    request = requestQueue.requests.poll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A missed poll leads straight to the interrupt check and then back to
                        // waiting.
                        if (request == null) {
                            if (Thread.interrupted())
                                break;
                            continue;
                        }
                        // Null on any Throwable, including OutOfMemoryError; put then ignores it.
                        Bitmap bitmap = decodeSafely(request.path, request.width, request.height);
                        memoryCache.put(request.path, bitmap);
                        String tag = imageViews.get(request.view);
                        // If the view was rebound to another path meanwhile, the bitmap is cached
                        // but not shown.
                        if (tag != null && tag.equals(request.path)) {
                            DisplayTask displayTask = new DisplayTask(bitmap, request.view);
                            handler.post(displayTask);
                        }
                    }
                    // Setting the interrupt flag stops the loop; an interrupt during wait ends the
                    // thread through the catch below.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解码图片并生成缩略图
     */
    private static Bitmap decodeThumbnail(String path, int targetWidth, int targetHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions into outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inJustDecodeBounds = false;
        // The smaller ratio keeps both decoded sides at or above the target: 4000x3000 to 200x200
        // gives ratios 20 and 15, so inSampleSize 15 and about 266x200; an image smaller than the
        // target gives 0, clamped to 1. A zero target throws ArithmeticException, which
        // decodeSafely catches.
        final int widthRatio = width / targetWidth;
        final int heightRatio = height / targetHeight;
        int inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        // Scales and center-crops to exactly the target size, recycling src.
        return ThumbnailUtils.extractThumbnail(src, targetWidth, targetHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private Bitmap decodeSafely(String path, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeThumbnail(path, targetWidth, targetHeight);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 显示image
     */
    class DisplayTask implements Runnable {
        Bitmap bitmap;
        ImageView view;

        DisplayTask(Bitmap bitmap, ImageView view) {
            this.bitmap = bitmap;
            this.view = view;
        }

        /**
         * Runs on handler's thread and then hands the bitmap to the view's UI thread; a null
         * bitmap leaves the placeholder showing.
         */
        public void run() {
            if (bitmap != null)
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
        }
    }

    /**
     * Evicts every memory-cache entry; queued requests and the view-to-path map are left as they
     * are.
     */
    public void clearCache() {
        memoryCache.clear();
    }
}
