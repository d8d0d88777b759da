/*
 * Glide transformation that redraws each loaded bitmap with rounded corners of a fixed radius,
 * given in dp and converted with the system display density. transform ignores the requested
 * output size and returns a bitmap the size of the source. The bitmap is painted through a
 * BitmapShader, so only the rounded rectangle receives source pixels. getId includes the rounded
 * radius, so results for different radii are cached apart.
 */
package cn.quavatro.carat.business.im.svideo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Per instance: each transform, and its getId, uses the radius it was constructed with.
     */
    private float radius = 0f;

    public GlideRoundTransform(Context context) {
        // A default of 10 dp.
        this(context, 10);//设置图片的圆角角度
    }

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Uses the system resources' density rather than the given context's: 10 dp at density 3.0
        // gives 30 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        // ARGB_8888 keeps an alpha channel for the area outside the rounded corners; a pooled
        // bitmap of the same size is reused before a new one is allocated.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        // A radius of 30.0 gives the class name followed by "30"; radii that round to the same
        // integer share an id.
        return getClass().getName() + Math.round(radius);
    }
}
