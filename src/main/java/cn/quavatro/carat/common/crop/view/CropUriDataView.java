/*
 * Loads an image from a content Uri into the inherited crop view, decoded at a reduced size near
 * the screen's pixel dimensions. setImageSource stores the Uri and passes the aspect ratio to the
 * base class. onRelease then decodes the image and hands the bitmap to cropView, so the Uri has to
 * be set before onRelease runs. A decode failure ends as a null bitmap and a toast rather than as
 * a thrown exception.
 */
package cn.quavatro.carat.common.crop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.util.BitmapUtils;

import com.quavatro.ingkee.base.ui.toast.ToastUtils;
import com.quavatro.ingkee.base.utils.DebugUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CropUriDataView extends CropBaseView {
    /**
     * Set only by setImageSource and read when onRelease decodes.
     */
    private Uri imageUri;

    // 构造函数
    public CropUriDataView(Context context) {
        super(context);
    }

    // 设置要编辑图片
    public void setImageSource(Uri imageUri, float aspectRatio) {
        this.imageUri = imageUri;
        setSizeScale(aspectRatio);
    }

    /**
     * 加载图片并交给裁剪控件
     */
    @Override
    public void onRelease() {
        super.onRelease();
        int screenW = this.getResources().getDisplayMetrics().widthPixels;
        int screenH = this.getResources().getDisplayMetrics().heightPixels;

        Bitmap bitmap = null;
        try {
            bitmap = decodeSampledBitmap(imageUri, screenW, screenH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null bitmap stands for every failure inside decodeSampledBitmap: an unreadable Uri,
        // undecodable data or an allocation error.
        if (bitmap == null) {
            ToastUtils.show(DebugUtils.getString(R.string.tip_base_image_getting_failed));
        } else {
            cropView.setBitmap(bitmap, true);
        }
    }

    /**
     * 按屏幕尺寸采样解码，不至于OOM
     */
    private Bitmap decodeSampledBitmap(final Uri imageUri, final int reqWidth,
                                       final int reqHeight) throws FileNotFoundException {
        Bitmap result = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            ContentResolver resolver = this.getContext().getContentResolver();
            // 先获取原大小
            opts.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds-only pass consumes the first one; each
            // stream is read through a 16384-byte buffer and closed by try-with-resources.
            try (InputStream in = new BufferedInputStream(resolver.openInputStream(imageUri), 16384)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inJustDecodeBounds = false;
            // BitmapUtils picks the sample size from the bounds just read and the screen size; a
            // value of 2, for example, decodes every second pixel in each direction, which is a
            // quarter of the memory.
            opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, reqWidth, reqHeight);
            try (InputStream in = new BufferedInputStream(resolver.openInputStream(imageUri), 16384)) {
                result = BitmapFactory.decodeStream(in, null, opts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            // Catching Error as well means an OutOfMemoryError during the full decode also returns
            // null instead of ending the app.
            e.printStackTrace();
        }
        return result;
    }

}
