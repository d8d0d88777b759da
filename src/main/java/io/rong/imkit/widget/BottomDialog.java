/*
 * A DialogFragment set up by chained setters before show(). It keeps the FragmentManager from
 * create for show(), inflates layoutRes in onCreateView and passes the view to the listener. In
 * onStart it rewrites the dialog window's attributes so the dialog spans the width, wraps its
 * content's height, sits at the bottom and dims what lies behind by dimAmount.
 */
package io.rong.imkit.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that rises from the bottom of the screen, full width: it inflates the given layout and
 * hands it to the ViewListener to fill in. Built with create(..).setXxx(..) and shown by show().
 */
public class BottomDialog extends DialogFragment {

    public interface ViewListener {
        void bindView(View view);
    }

    /**
     * Set only by create and used only by show().
     */
    private FragmentManager fragmentManager;
    private ViewListener viewListener;
    /**
     * Must be set before show(), as onCreateView inflates it as it is.
     */
    private int layoutRes;
    /**
     * Window dim from 0, none, to 1, fully dark.
     */
    private float dimAmount = 0.2f;
    /**
     * The fragment tag show() registers the dialog under.
     */
    private String tag = "BottomDialog";

    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.fragmentManager = manager;
        return dialog;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        this.viewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BottomDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BottomDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public BottomDialog show() {
        show(fragmentManager, tag);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        if (viewListener != null) {
            // The listener fills in the views each time the view is created, so it is called again
            // if the view is recreated.
            viewListener.bindView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // FLAG_DIM_BEHIND is what makes dimAmount take effect; MATCH_PARENT width with BOTTOM
        // gravity puts the dialog along the screen's lower edge, and this runs on every start.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }
}
