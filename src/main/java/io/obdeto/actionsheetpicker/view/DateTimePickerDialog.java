/*
 * Extends the library's time picker dialog with three changes. A cancel tap closes the dialog and
 * then notifies an optional listener. A hardware back press closes it at once. The header text is
 * restyled. The constructor looks up the title, the buttons and the year, month, day, hour and
 * minute wheels once, so callers can adjust those same instances through the getters after
 * construction.
 */
package io.obdeto.actionsheetpicker.view;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.obdeto.actionsheetpicker.R;

public class DateTimePickerDialog extends TimePickerView implements DefaultHardwareBackBtnHandler {
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    private OnCancelListener cancelListener;

    public interface OnCancelListener {
        void onCancel();
    }

    private TextView submitButton;
    private TextView cancelButton;
    private TextView titleView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    /**
     * findViewById only works after super(builder) has built the layout. setTextSize(float) is in
     * scaled pixels, so 15 and 18 grow with the user's font scale.
     */
    public DateTimePickerDialog(TimePickerView.Builder builder) {
        super(builder);
        this.submitButton = (TextView) findViewById(R.id.btnSubmit);
        this.cancelButton = (TextView) findViewById(R.id.btnCancel);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.cancelButton.setTextSize(15);
        this.submitButton.setTextSize(15);
        // Right gravity with vertical centring pins the submit label to the right edge of its box.
        this.submitButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.titleView.setTextSize(18);

        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the "cancel" tag is handled here. dismiss() runs before the listener, so the
        // listener is called after closing has started. Every other tag, including "submit", goes
        // to the superclass.
        String tag = (String) v.getTag();
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        } else {
            super.onClick(v);
        }
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public TextView getSubmitButton() {
        return submitButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public WheelView getMinuteWheel() {
        return minuteWheel;
    }

    public WheelView getYearWheel() {
        return yearWheel;
    }

    public WheelView getMonthWheel() {
        return monthWheel;
    }

    public WheelView getDayWheel() {
        return dayWheel;
    }

    public WheelView getHourWheel() {
        return hourWheel;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // dismissImmediately() runs only when isShowing() holds; otherwise the back press does
        // nothing.
        if (isShowing()) {
            dismissImmediately();
        }
    }
}
