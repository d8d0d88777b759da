/*
 * Image view with three expanding ripple circles drawn beneath the image. Three infinitely
 * repeating 0-to-1 animators, started 0, 600 and 1200 ms apart, each grow one circle's radius from
 * minRadius to maxRadius and fade its color from waveColor to transparent. onMeasure sets the
 * radius range from the larger side and onSizeChanged sets the center. Each update listener writes
 * its radius and paint color into the view and invalidates it. startWave restarts all three
 * animators and stopWave cancels them.
 */
package com.quavatro.ingkee.base.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class WaveThreeImageView extends ImageView {

    private static final String TAG = WaveThreeImageView.class.getSimpleName();

    /**
     * wave color
     */
    private int waveColor = Color.parseColor("#ccffffff");

    /**
     * delay before the second wave starts, in milliseconds
     */
    private int secondDelay = 600;

    /**
     * delay before the third wave starts, in milliseconds
     */
    private int thirdDelay = 1200;

    /**
     * duration of one wave, in milliseconds
     */
    private int duration = 1800;

    /**
     * first wave, paint
     */
    private Paint firstPaint = null;

    /**
     * second wave, paint
     */
    private Paint secondPaint = null;

    /**
     * third wave, paint
     */
    private Paint thirdPaint = null;

    /**
     * The minimum scale is a percentage of the radius of a circle
     */
    private float minRatio = 0.12f;

    /**
     * min radius of center point
     */
    private float minRadius = 0;

    /**
     * max radius of center point
     */
    private float maxRadius = 0;

    /**
     * Measured size cached by onMeasure; onSizeChanged reads these fields rather than its w and h
     * arguments.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * animator, first
     */
    private ValueAnimator primaryAnimator;

    /**
     * animator, second
     */
    private ValueAnimator secondaryAnimator;

    /**
     * animator, third
     */
    private ValueAnimator tertiaryAnimator;

    /**
     * radius, first
     */
    private float firstRadius;

    /**
     * radius, second
     */
    private float secondRadius;

    /**
     * radius, third
     */
    private float thirdRadius;

    /**
     * center point
     */
    private PointF center;

    /**
     * constructor
     */
    public WaveThreeImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // Builds the paints and animators once; nothing moves until startWave.
        initPaints();
    }

    /**
     * initialization
     */
    private void initPaints() {
        // first wave
        this.firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SCREEN blending lightens what lies beneath, so overlapping rings brighten instead of
        // covering each other.
        this.firstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // second wave
        this.secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.secondPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));


        // third wave
        this.thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thirdPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));


        // create animator
        this.primaryAnimator = ValueAnimator.ofFloat(0, 1).setDuration(this.duration);
        // Factor 0.4 gives fraction t^0.8: halfway through, at 900 ms, a ring is about 57% of the
        // way out.
        this.primaryAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        // The listener holds the view through a WeakReference, so the animator's reference to the
        // listener does not keep the view reachable.
        this.primaryAnimator.addUpdateListener(new FirstWaveListener(this));
        // Repeats until stopWave cancels it.
        this.primaryAnimator.setRepeatCount(ValueAnimator.INFINITE);

        this.secondaryAnimator = ValueAnimator.ofFloat(0, 1).setDuration(this.duration);
        this.secondaryAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        // Start delay applies only before the first run, not between repeats. The rings therefore
        // stay 600 and 1200 ms apart within each 1800 ms cycle, a third of a cycle each.
        this.secondaryAnimator.setStartDelay(this.secondDelay);
        this.secondaryAnimator.addUpdateListener(new SecondWaveListener(this));
        this.secondaryAnimator.setRepeatCount(ValueAnimator.INFINITE);


        this.tertiaryAnimator = ValueAnimator.ofFloat(0, 1).setDuration(this.duration);
        this.tertiaryAnimator.setInterpolator(new AccelerateInterpolator(0.4f));
        this.tertiaryAnimator.setStartDelay(this.thirdDelay);
        this.tertiaryAnimator.addUpdateListener(new ThirdWaveListener(this));
        this.tertiaryAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * function to start wave
     */
    public void startWave() {
        // Cancels first so each call begins all three animators from fraction 0 with their delays.
        stopWave();
        if (this.primaryAnimator == null ||
                this.secondaryAnimator == null ||
                this.tertiaryAnimator == null) {
            return;
        }
        this.primaryAnimator.start();
        this.secondaryAnimator.start();
        this.tertiaryAnimator.start();
    }

    /**
     * function to stop wave
     */
    public void stopWave() {
        if (this.primaryAnimator == null ||
                this.secondaryAnimator == null ||
                this.tertiaryAnimator == null) {
            return;
        }
        // Cancel leaves the radii and colors at their last values, and no invalidate follows, so
        // onDraw keeps drawing the rings as they were.
        this.primaryAnimator.cancel();
        this.secondaryAnimator.cancel();
        this.tertiaryAnimator.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
        // A zero size leaves the radii at 0, which makes the listeners skip every update.
        if (this.viewWidth == 0 || this.viewHeight == 0)
            return;

        // Radius range comes from the larger side: a 200×150 view gives maxRadius 100 and
        // minRadius 12, so rings can reach past the shorter sides.
        this.maxRadius = (float) Math.max(this.viewWidth, this.viewHeight) / 2;
        this.minRadius = this.maxRadius * this.minRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Uses the sizes cached by onMeasure; a zero size leaves center unset.
        if (viewWidth == 0 || viewHeight == 0)
            return;

        // Integer halves: a 201-wide view centers at x 100.
        this.center = new PointF(this.viewWidth / 2, this.viewHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circles are drawn before super.onDraw, so the image is painted over them.
        canvas.drawCircle(this.center.x, this.center.y, this.firstRadius, this.firstPaint);
        canvas.drawCircle(this.center.x, this.center.y, this.secondRadius, this.secondPaint);
        canvas.drawCircle(this.center.x, this.center.y, this.thirdRadius, this.thirdPaint);
        super.onDraw(canvas);
    }

    public float interpolate(float fraction, float startValue, float endValue) {
        // Linear mix: fraction 0.25 from 12 to 100 gives 34.
        return startValue + (endValue - startValue) * fraction;
    }

    /**
     * Blends each ARGB channel separately. With the listeners' end color 0, every channel, alpha
     * included, shrinks toward zero, so a ring fades out as it grows.
     */
    public Object interpolateColor(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer)startValue;
        // Shift and mask pull out one 8-bit channel; the mask drops the sign bits that >> leaves
        // on colors whose alpha is above 127.
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Example with fraction 0.5 and end 0: alpha 204 becomes 102, and each 255 color channel
        // becomes 128, since the cast truncates -127.5 toward zero.
        return ((startA + (int)(fraction * (endA - startA))) << 24) |
                ((startR + (int)(fraction * (endR - startR))) << 16) |
                ((startG + (int)(fraction * (endG - startG))) << 8) |
                (startB + (int)(fraction * (endB - startB)));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * The three listeners differ only in which radius and paint they write; each update sets them,
     * then invalidates the view to redraw.
     */
    private static class FirstWaveListener implements ValueAnimator.AnimatorUpdateListener {

        WeakReference<WaveThreeImageView> viewRef;
        FirstWaveListener(WaveThreeImageView view) {
            this.viewRef = new WeakReference<WaveThreeImageView>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Returns once the view has been collected.
            if (this.viewRef == null || viewRef.get() == null)
                return;


            WaveThreeImageView view = this.viewRef.get();
            float fraction = animation.getAnimatedFraction();
            // Skips updates until onMeasure has set a nonzero radius range.
            if (view.minRadius == 0 || view.maxRadius == 0)
                return;

            view.firstRadius = view.interpolate(fraction, view.minRadius, view.maxRadius);
            // waveColor and 0 are autoboxed to Integer for interpolateColor, and the result is
            // unboxed back to an int color.
            view.firstPaint.setColor((Integer) view.interpolateColor(fraction, view.waveColor, 0));
            view.invalidate();
        }
    }

    /**
     * Same as FirstWaveListener, but drives secondRadius and secondPaint.
     */
    private static class SecondWaveListener implements ValueAnimator.AnimatorUpdateListener {

        WeakReference<WaveThreeImageView> viewRef;

        SecondWaveListener(WaveThreeImageView view) {
            this.viewRef = new WeakReference<WaveThreeImageView>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (this.viewRef == null || viewRef.get() == null)
                return;

            WaveThreeImageView view = this.viewRef.get();
            float fraction = animation.getAnimatedFraction();
            if (view.minRadius == 0 || view.maxRadius == 0)
                return;

            view.secondRadius = view.interpolate(fraction, view.minRadius, view.maxRadius);
            view.secondPaint.setColor((Integer) view.interpolateColor(fraction, view.waveColor, 0));
            view.invalidate();
        }
    }

    /**
     * Same as FirstWaveListener, but drives thirdRadius and thirdPaint.
     */
    private static class ThirdWaveListener implements ValueAnimator.AnimatorUpdateListener {

        WeakReference<WaveThreeImageView> viewRef;

        public ThirdWaveListener(WaveThreeImageView view) {
            this.viewRef = new WeakReference<WaveThreeImageView>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (this.viewRef == null || viewRef.get() == null)
                return;

            WaveThreeImageView view = this.viewRef.get();
            float fraction = animation.getAnimatedFraction();
            if (view.minRadius == 0 || view.maxRadius == 0)
                return;

            view.thirdRadius = view.interpolate(fraction, view.minRadius, view.maxRadius);
            view.thirdPaint.setColor((Integer) view.interpolateColor(fraction, view.waveColor, 0));
            view.invalidate();
        }
    }
}
