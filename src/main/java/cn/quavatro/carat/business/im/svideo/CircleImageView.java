/*
 * ImageView that clips its content and touch area to a rounded rectangle inside its padding, or to
 * a circle when circleShape is set. updatePath rebuilds the shared clipPath, touchRegion and
 * layerBounds on each size change, so changes to circleShape or padding take effect only at the
 * next onSizeChanged. draw clips the whole view when clipEnabled is set. onDraw paints into an
 * offscreen layer that drawBorder masks with the same path, optionally stroking a border. Touches
 * outside touchRegion are not dispatched.
 */
package cn.quavatro.carat.business.im.svideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import io.rong.imkit.widget.CaratExtension;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    /**
     * Eight values, an x and a y radius for each corner in the order Path.addRoundRect expects;
     * init sets all of them to the same 10 dp value.
     */
    public float[] cornerRadii = new float[8];
    public Path clipPath;
    public int borderWidth;
    public int strokeColor;
    public boolean clipEnabled;
    public Paint paint;
    public RectF layerBounds;
    public Region touchRegion;
    public boolean circleShape = false;
    public int offset = 10; //the offset of line for clipPath

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(this, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // clipEnabled starts false, so clipping the whole draw, background included, happens only
        // when a caller sets it; save and restore keep the clip from affecting later drawing on
        // this canvas.
        if (clipEnabled) {
            canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes the DST_OUT and DST_IN modes in drawBorder act only on this
        // view's pixels, not on what is already drawn behind it. layerBounds is set in updatePath,
        // so this needs onSizeChanged to have run first.
        canvas.saveLayer(layerBounds, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        drawBorder(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // touchRegion is empty until the first size change, so every touch is refused until then;
        // coordinates are truncated to int before the test.
        if (touchRegion.contains((int) event.getX(), (int) event.getY())) {
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    public void init(Context context, AttributeSet attrs) {
        // dp2px converts 10 dp to an int pixel count, used as both radii of every corner.
        int corner = CaratExtension.dp2px(context, 10.0F);
        cornerRadii[0] = corner;
        cornerRadii[1] = corner;
        cornerRadii[2] = corner;
        cornerRadii[3] = corner;
        cornerRadii[4] = corner;
        cornerRadii[5] = corner;
        cornerRadii[6] = corner;
        cornerRadii[7] = corner;
        clipPath = new Path();
        touchRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public void updatePath(View v, int w, int h) {
        layerBounds = new RectF(0, 0, w, h);
        RectF rect = new RectF();
        rect.left = v.getPaddingLeft();
        rect.top = v.getPaddingTop();
        rect.right = w - v.getPaddingRight();
        rect.bottom = h - v.getPaddingBottom();
        clipPath.reset();
        if (circleShape) {
            // The radius is half the shorter padded side: a 200x120 content box gives 60. The
            // centre uses the full view size with integer division, so with unequal paddings the
            // circle is centred on the view, not on the padded box.
            float radius = rect.width() >= rect.height() ? rect.height() / 2 : rect.width() / 2;
            PointF center = new PointF(w / 2, h / 2);
            clipPath.addCircle(center.x, center.y, radius, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        }
        clipPath.moveTo(-offset, -offset);
        clipPath.moveTo(w + offset, h + offset);
        // setPath keeps only the part of the path inside the padded rectangle, so touches on the
        // padding are refused.
        Region paddedRegion = new Region((int) rect.left, (int) rect.top, (int) rect.right
                , (int) rect.bottom);
        touchRegion.setPath(clipPath, paddedRegion);
    }

    public void drawBorder(Canvas canvas) {
        if (borderWidth > 0) {
            // DST_OUT with a stroke of twice borderWidth erases a band centred on the path,
            // borderWidth pixels on each side; the same band is then repainted in strokeColor with
            // SRC_OVER.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(borderWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
            //paint the stroke border
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }
        // This mask runs with or without a border: DST_IN with the filled path keeps only layer
        // pixels inside clipPath, which also removes the outer half of the stroke, so borderWidth
        // pixels of border stay visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
    }
}
