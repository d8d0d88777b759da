package com.quavatro.ingkee.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Untitled dialog that is the click listener of its own buttons: a subclass sets its content view,
 * registers its buttons with this and handles them in onClick.
 */
public abstract class CommonDialog extends Dialog implements View.OnClickListener {

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
