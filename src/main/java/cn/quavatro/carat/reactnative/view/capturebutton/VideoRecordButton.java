/*
 * Turns touches into capture events through three states: idle, pressed and recording. A press
 * schedules a delayed runnable. A release before it fires counts as a tap; if it fires, it checks
 * the microphone permission and starts recording. While recording, a second runnable reposts
 * itself to redraw the ring and ends the recording at the time limit, and a release or cancel ends
 * it sooner. recordStartTime, read on uptimeMillis, is shared by the touch handling, the progress
 * runnable and onDraw.
 */
package cn.quavatro.carat.reactnative.view.capturebutton;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round capture button: a tap takes a picture; a long press records until it is released or the
 * longest recording time is reached, dragging up zooms. The ring shows the recording progress.
 */
public class VideoRecordButton extends View {
    /**
     * All three are milliseconds: the hold that starts recording, the shortest recording reported
     * as recordEnd, and the length at which the ring is full and recording stops.
     */
    public static final long LONG_PRESS_TIME = 500;
    public static final long MIN_RECORD_TIME = 1500;
    public static final long MAX_RECORD_TIME = 10000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PRESS = 1;
    private static final int STATE_RECORDING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private CaptureListener captureListener;
    private int state = STATE_IDLE;
    /**
     * Y of the press, the baseline that zoom distances are measured from.
     */
    private float pressY;
    /**
     * Uptime in milliseconds when recording began.
     */
    private long recordStartTime;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_RECORDING) {
                return;
            }
            long time = SystemClock.uptimeMillis() - recordStartTime;
            // At the limit the reported time is MAX_RECORD_TIME rather than the measured value,
            // which can run slightly over because checks happen about every 100 ms.
            if (time >= MAX_RECORD_TIME) {
                endRecord(MAX_RECORD_TIME);
            } else {
                invalidate();
                // Reposts itself until the state leaves recording or the limit is hit; endRecord
                // also removes it.
                postDelayed(this, 100);
            }
        }
    };

    public VideoRecordButton(Context context) {
        this(context, null);
    }

    public VideoRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCaptureLisenter(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only an idle button starts a press; a down in any other state changes nothing.
                if (state == STATE_IDLE) {
                    state = STATE_PRESS;
                    pressY = event.getY();
                    postDelayed(longPressRunnable, LONG_PRESS_TIME);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_RECORDING && captureListener != null) {
                    // Positive when the finger is above the press point, since view Y grows
                    // downward. For example, a press at 200 that moves to 150 gives 50.
                    captureListener.recordZoom(pressY - event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removed first, so a release within 500 ms never starts recording.
                removeCallbacks(longPressRunnable);
                if (state == STATE_PRESS) {
                    state = STATE_IDLE;
                    // A cancel during a press returns to idle without a picture; only a real lift
                    // takes one.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && captureListener != null) {
                        captureListener.takePictures();
                    }
                } else if (state == STATE_RECORDING) {
                    // For example, a release 1200 ms into recording reports recordShort(1200), and
                    // one at 3000 ms reports recordEnd(3000).
                    endRecord(SystemClock.uptimeMillis() - recordStartTime);
                }
                invalidate();
                break;
        }
        // Every event is consumed, so the view keeps getting the rest of the gesture after the
        // down.
        return true;
    }

    private void startRecord() {
        // Checked when the long press fires. When the permission is missing the state falls back
        // to idle, so the later release reports no tap either.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            state = STATE_IDLE;
            if (captureListener != null) {
                captureListener.recordError();
            }
            return;
        }
        state = STATE_RECORDING;
        recordStartTime = SystemClock.uptimeMillis();
        if (captureListener != null) {
            captureListener.recordStart();
        }
        // post runs the first progress check on the next loop pass, which redraws at once with a
        // near-zero sweep.
        post(progressRunnable);
    }

    private void endRecord(long time) {
        // The state and the progress runnable are reset before the listener is called, so the
        // listener sees an idle button.
        state = STATE_IDLE;
        removeCallbacks(progressRunnable);
        invalidate();
        if (captureListener == null) {
            return;
        }
        if (time < MIN_RECORD_TIME) {
            captureListener.recordShort(time);
        } else {
            captureListener.recordEnd(time);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 80 dp; resolveSize lets the parent's spec cap it or fix it.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using the smaller half-side keeps the circles inside a non-square view.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(state == STATE_IDLE ? Color.WHITE : Color.RED);
        // The inner disc is three quarters of the radius when idle and half of it while pressed or
        // recording.
        canvas.drawCircle(cx, cy, radius * (state == STATE_IDLE ? 0.75f : 0.5f), paint);
        if (state == STATE_RECORDING) {
            float stroke = radius * 0.1f;
            // The sweep grows linearly with elapsed time: 2500 ms gives 90 degrees, and 10000 ms
            // gives the full circle.
            float sweep = 360f * (SystemClock.uptimeMillis() - recordStartTime) / MAX_RECORD_TIME;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.GREEN);
            // Inset by half the stroke so the whole ring stays inside the outer circle. The arc
            // starts at -90 degrees, the top, and runs clockwise.
            ringRect.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
            canvas.drawArc(ringRect, -90, sweep, false, paint);
        }
    }
}
