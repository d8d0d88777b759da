package cn.quavatro.carat.common.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image under a fixed crop frame of the asked aspect (width / height), centred and as
 * large as the view allows. The image is scaled to cover the frame and can be dragged under it; the
 * crop edges are the frame's, in this view's coordinates.
 */
public class CropImageView extends View {

    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap bitmap;
    private float sizeScale = 1.0f;

    private final Rect frame = new Rect();
    /**
     * Where the image is drawn; null until it is placed for the current size.
     */
    private RectF imageRect;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    /**
     * No dashed lines are drawn inside the frame; the one caller asks for none.
     */
    public void setNeedDash(boolean needDash) {
    }

    /**
     * The frame's width / height, for example 1.0 for a square, 1.7777 for 16:9.
     */
    public void setSizeScale(float scale) {
        if (scale > 0) {
            sizeScale = scale;
        }
        placeFrame(getWidth(), getHeight());
        invalidate();
    }

    /**
     * The image is always scaled to cover the frame; the one caller asks for that.
     */
    public void setBitmap(Bitmap bitmap, boolean coverFrame) {
        this.bitmap = bitmap;
        imageRect = null;
        invalidate();
    }

    public int getCropLeft() {
        return frame.left;
    }

    public int getCropTop() {
        return frame.top;
    }

    public int getCropRight() {
        return frame.right;
    }

    public int getCropBottom() {
        return frame.bottom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeFrame(w, h);
    }

    private void placeFrame(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int frameWidth = w;
        int frameHeight = Math.round(w / sizeScale);
        if (frameHeight > h) {
            frameHeight = h;
            frameWidth = Math.round(h * sizeScale);
        }
        int left = (w - frameWidth) / 2;
        int top = (h - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);
        imageRect = null;
    }

    private void placeImage() {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float scale = Math.max(frame.width() / bw, frame.height() / bh);
        float dw = bw * scale;
        float dh = bh * scale;
        float left = frame.exactCenterX() - dw / 2;
        float top = frame.exactCenterY() - dh / 2;
        imageRect = new RectF(left, top, left + dw, top + dh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageRect == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveImage(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Drags the image, stopping where an image edge would enter the frame.
     */
    private void moveImage(float dx, float dy) {
        dx = Math.min(Math.max(dx, frame.right - imageRect.right), frame.left - imageRect.left);
        dy = Math.min(Math.max(dy, frame.bottom - imageRect.bottom), frame.top - imageRect.top);
        imageRect.offset(dx, dy);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        if (bitmap != null) {
            if (imageRect == null) {
                placeImage();
            }
            canvas.drawBitmap(bitmap, null, imageRect, imagePaint);
        }
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, w, h, shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, shadePaint);
        canvas.drawRect(frame.left - 1, frame.top - 1, frame.right + 1, frame.bottom + 1, framePaint);
    }
}
