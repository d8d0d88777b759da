/*
 * RelativeLayout base matching CustomBaseViewLinear: each constructor inflates the subclass layout
 * into this view unless getLayoutId returns -1, then calls initView. Out-of-memory errors are
 * printed and swallowed; other exceptions propagate.
 */
package com.quavatro.ingkee.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {
    public Context context;
    public LayoutInflater inflater;

    protected abstract void initView();

    /**
     * Called twice per construction, once for the -1 check and once for inflation, so it should
     * return the same value each time.
     */
    protected abstract int getLayoutId();

    public CustomBaseViewRelative(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            // initView runs even when inflation is skipped.
            initView();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initView();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
