// Stand-in for the bigkoo Android-PickerView library (not served): the base of its picker views,
// with the members io.obdeto.actionsheetpicker calls (findViewById, isShowing, dismiss,
// dismissImmediately).
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A picker panel shown at the bottom of the activity over a dimmed screen (added to the activity's
 * content view). Its layout has a top bar with btnCancel (tag "cancel"), tvTitle and btnSubmit (tag
 * "submit"); both buttons click through onClick.
 */
public abstract class BasePickerView implements View.OnClickListener {

    private static final String TAG_SUBMIT = "submit";

    protected final Context context;
    private final FrameLayout rootView;
    private final View contentView;

    protected BasePickerView(Context context, int layoutId) {
        this.context = context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.argb(0x60, 0, 0, 0));
        rootView.setClickable(true);
        contentView = LayoutInflater.from(context).inflate(layoutId, rootView, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        rootView.addView(contentView, lp);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void show() {
        if (!isShowing()) {
            ViewGroup decor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /** Dismisses the picker (this stand-in plays no closing animation, so as dismissImmediately()). */
    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    /** Submit hands the selection to the listener and dismisses; any other button dismisses. */
    @Override
    public void onClick(View v) {
        if (TAG_SUBMIT.equals(v.getTag())) {
            returnData(v);
        }
        dismiss();
    }

    protected abstract void returnData(View v);
}
