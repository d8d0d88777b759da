/*
 * Countdown button: a click disables it, sets a disabled background and starts a timer that shows
 * the remaining seconds. When the timer finishes, the default label, background and clickability
 * return. setTime must run before a click, because without a timer a click only reaches the normal
 * listener. reset cancels any count and rebuilds the timer from the stored duration.
 */
package com.quavatro.ingkee.base.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.ingkee.base.ui.R;

public class InkeCountDownTextView extends TextView {

    private CountDownTimer timer;
    /**
     * Seconds, kept so reset can rebuild the timer.
     */
    private int duration;

    public InkeCountDownTextView(Context context) {
        super(context);
        initView();
    }

    public InkeCountDownTextView(Context context,
                                 @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InkeCountDownTextView(Context context,
                                 @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setText("获取验证码");
        setEnabled(true);
        setBackgroundResource(R.drawable.bg_btn_count_down);
    }

    public void setTime(int time) {
        this.duration = time;
        timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 59,400 ms left shows 59s.
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                InkeCountDownTextView.this.setEnabled(true);
                InkeCountDownTextView.this.setClickable(true);
                InkeCountDownTextView.this.setBackgroundResource(R.drawable.bg_btn_count_down);
                InkeCountDownTextView.this.setText("获取验证码");
            }
        };
    }

    @Override
    public boolean performClick() {
        // The countdown starts before the click listener is notified.
        startCountDown();
        return super.performClick();
    }

    private void startCountDown() {
        if (null != timer) {
            this.setEnabled(false);
            this.setClickable(false);
            this.setBackgroundResource(R.drawable.btn_count_down_disable);
            timer.start();
        }
    }

    public void reset() {
        if (null != timer) {
            timer.cancel();
            this.setText("获取验证码");
            this.setEnabled(true);
            this.setClickable(true);
            this.setBackgroundResource(R.drawable.bg_btn_count_down);
            // A fresh timer for the same duration replaces the cancelled one.
            setTime(duration);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Stops ticks from updating a view that has left the window.
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

}
