/*
 * LinearLayout base that inflates the subclass's layout into itself in each constructor, then
 * calls initView so subclasses can look up their children. A getLayoutId of -1 skips inflation,
 * and failures are printed and swallowed.
 */
package com.quavatro.ingkee.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class CustomBaseViewLinear extends LinearLayout {
    public Context context;
    public LayoutInflater inflater;

    /**
     * Runs inside the super constructor, before subclass field initializers, so subclass fields
     * set at declaration are not yet assigned.
     */
    protected abstract void initView();

    protected abstract int getLayoutId();

    public CustomBaseViewLinear(Context context) {
        super(context);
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

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        try {
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this, true);
            }
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
