/*
 * Vertically scrolling background that draws the bitmap from the src attribute, stacked to fill
 * the canvas, and moves it by speed pixels each frame while running. onDraw wraps the negative
 * offsetY, draws copies down the clip height and flips the speed sign at either end of the image.
 * It then posts itself for the next animation frame. The height used for the bottom bound comes
 * from the first global layout or from setViewHeight.
 */
package com.quavatro.ingkee.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quavatro.ingkee.base.ui.R;

import java.util.Collections;
import java.util.List;

public class ScrollingImageView extends View {
    private static final String TAG = "ScrollingImageView";
    /**
     * bitmaps holds the images and indices maps a frame slot to one of them; setBitmap leaves one
     * entry in each.
     */
    private List<Bitmap> bitmaps;
    private int[] indices;
    private boolean running;
    private int frameIndex = 0;
    private int imageHeight = 0;

    public interface BitmapLoader {
        Bitmap loadBitmap(Context context, int resId);
    }

    private int viewHeight = 0;
    private Rect clipBounds = new Rect();
    /**
     * Top of the first drawn frame; onDraw keeps it between minus the frame height and zero.
     */
    private float offsetY = 0;
    private int srcResId;

    /**
     * Pixels per frame; a positive value moves the image up, a negative one moves it down.
     */
    private float speed;

    public static BitmapLoader DEFAULT_LOADER = new BitmapLoader() {
        @Override
        public Bitmap loadBitmap(Context context, int resId) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
    };

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int initialState;
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ParallaxView, 0, 0
        );
        try {
            // initialState 0, the default, starts scrolling right after construction.
            initialState = a.getInt(R.styleable.ParallaxView_initialState, 0);
            // Read as a dimension, so the value is in pixels; if the attribute is absent, speed is
            // 10.
            speed = a.getDimension(R.styleable.ParallaxView_speed, 10);
            srcResId = a.getResourceId(R.styleable.ParallaxView_src, 0);
            setBitmap(srcResId);
        } finally {
            a.recycle();
        }
        if (initialState == 0) {
            start();
        }
    }

    private void setBitmap(int resId) {
        Bitmap bitmap = DEFAULT_LOADER.loadBitmap(getContext(), resId);
        if (bitmap != null) {
            bitmaps = Collections.singletonList(bitmap);
            indices = new int[]{0};
            imageHeight = bitmaps.get(0).getHeight();
        } else {
            // On a failed decode nothing is drawn; indices and imageHeight keep their earlier
            // values.
            bitmaps = Collections.emptyList();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Waits for the first layout to learn the height, unless setViewHeight already set it.
        if (0 == viewHeight)
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            viewHeight =  ScrollingImageView.this.getMeasuredHeight();
            // Removed after one layout, so later size changes leave viewHeight as it was.
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas == null || bitmaps.isEmpty()) {
            return;
        }

        canvas.getClipBounds(clipBounds);

        // Wraps a frame that has scrolled past: with a 1000 px image, offsetY -1003 becomes -3 and
        // the next slot comes first.
        while (offsetY <= -getBitmap(frameIndex).getHeight()){
            offsetY += getBitmap(frameIndex).getHeight();
            frameIndex = (frameIndex + 1) % indices.length;
        }

        int frameNumber = 0;
        // Stacks frames downward until the clip bottom is passed, so a short image repeats to fill
        // the view.
        for (float lastViewTop = offsetY;
                lastViewTop < clipBounds.height();
                ++frameNumber) {
            Bitmap bitmap = getBitmap((frameIndex + frameNumber) % indices.length);
            int height = bitmap.getHeight();
            canvas.drawBitmap(bitmap, 0, lastViewTop, null);
            lastViewTop += height;
        }

        // reverse direction at either end of the image
        if(Math.abs(offsetY) + Math.abs(speed) + viewHeight >= imageHeight)
            speed = -speed;

        // The previous check flips direction at the bottom: with image 1000, view 800 and speed
        // 10, offsetY -190 sums to 1000 and speed turns negative. This check flips at the top once
        // a downward step would pass zero, for example offsetY -5 with speed -10.
        if(offsetY + Math.abs(speed) > 0 && speed < 0){
            Log.d(TAG, "onDraw speed 反转 2");
            speed = -speed;
        }

        // Moves by the absolute speed each frame and posts the next frame, so drawing loops while
        // running.
        if (running && speed != 0) {
            if(speed > 0){
                Log.d(TAG, "onDraw offset 2:" + offsetY);
                offsetY -= Math.abs(speed);
            }else{
                offsetY+= Math.abs(speed);
                Log.d(TAG, "onDraw offset 2:" + offsetY);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                postInvalidateOnAnimation();
            else
                postInvalidate();
        }
    }

    private Bitmap getBitmap(int index) {
        return bitmaps.get(indices[index]);
    }

    public void setSrcByResId(int resId){
        // Source changes are ignored while scrolling.
        if(!running) {
            srcResId = resId;
            setBitmap(srcResId);
        }
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Redraws so a new speed applies at once while running; when stopped, it waits for start.
        if (running) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                postInvalidateOnAnimation();
            else
                postInvalidate();
        }
    }

    public void start() {
        if (!running) {
            running = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                postInvalidateOnAnimation();
            else
                postInvalidate();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            // One last redraw at the current offset; with running false, onDraw posts no further
            // frame.
            invalidate();
        }
    }
}
