package com.quavatro.ingkee.base.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that tells a listener when it asks its parents not to intercept touches (while the user
 * drags a page), so an enclosing scroller or refresh frame can stand back too.
 */
public class InkeViewPager extends ViewPager {

    public interface OnRequestDisallowInterceptTouchEventListener {
        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    private OnRequestDisallowInterceptTouchEventListener listener;

    public InkeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(OnRequestDisallowInterceptTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        if (listener != null) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
