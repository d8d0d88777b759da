/*
 * Extends the library's options picker dialog with the same cancel and back handling as the
 * date-time dialog. A view tagged "cancel" closes it and then calls an optional listener. Other
 * tagged clicks go to the superclass. A back press while the dialog is showing dismisses it
 * immediately. The builder's styling is kept unchanged.
 */
package io.obdeto.actionsheetpicker.view;

import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PickerDialog extends OptionsPickerView implements DefaultHardwareBackBtnHandler {
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    private OnCancelListener cancelListener;

    public interface OnCancelListener {
        void onCancel();
    }

    public PickerDialog(OptionsPickerView.Builder builder) {
        super(builder);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String tag = (String) v.getTag();
        // Only the cancel tag is handled here, and the listener runs after dismiss(); every other
        // tag, submit included, goes to the superclass.
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns the notification off.
     */
    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        if (isShowing()) {
            dismissImmediately();
        }
    }
}
