/*
 * Pull-to-refresh frame with preset behaviour: every constructor runs init. init installs an
 * InkePullRefreshHeaderView as both header and UI handler and sets resistance, threshold and close
 * timings. startRefresh and completeRefresh pass straight through to the frame. filterTouchEvent
 * routes touches around the pull handling while touch is disabled.
 */
package com.quavatro.ingkee.base.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class InkePullToRefresh extends PtrFrameLayout {
    /**
     * Defaults to true; only filterTouchEvent reads it.
     */
    private boolean touchEnabled = true;

    public InkePullToRefresh(Context context) {
        super(context);
        init();
    }

    public InkePullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InkePullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // header
        InkePullRefreshHeaderView header = new InkePullRefreshHeaderView(getContext());

        setHeaderView(header);
        addPtrUIHandler(header);

        // others
        setResistance(2.0f);
        // percent of the height of the header
        setRatioOfHeaderHeightToRefresh(1);
        setDurationToClose(100);
        setDurationToCloseHeader(600);

        // Refresh triggers on release past the threshold rather than while pulling, and the header
        // stays shown during the refresh.
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);

        disableWhenHorizontalMove(true);
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void completeRefresh() {
        refreshComplete();
    }

    public boolean filterTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // while touch is disabled, only up and cancel reach the pull handling
        if (!this.touchEnabled && action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_CANCEL) {
            // dispatchTouchEventSupper sends the event through plain view dispatch and skips the
            // pull logic. Up and cancel still reach the pull logic, so a pull in progress can
            // settle.
            return dispatchTouchEventSupper(e);
        }
        return super.dispatchTouchEvent(e);
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
