/*
 * Confirmation dialog with OK and cancel buttons. The dialog handles its own button clicks and
 * passes them on to an optional ClickListener, handing over itself so the listener can dismiss it.
 * The dialog never dismisses itself on a click, and a touch outside it does not cancel it.
 */
package cn.quavatro.carat.business.im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.quavatro.carat.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.base.ui.dialog.CommonDialog;

public class GiftPromptDialog extends CommonDialog {

	private Button cancelButton;
	private Button okButton;

	public GiftPromptDialog(Context context) {
		super(context);
		setContentView(R.layout.carat_dialog);
		okButton = (Button) findViewById(R.id.btn_dialog_ok);
		cancelButton = (Button) findViewById(R.id.btn_dialog_cancle);

		// this is passed as the click listener, so onClick below receives both buttons' clicks.
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * While this is null, button clicks do nothing beyond the analytics call, and the dialog stays
	 * open.
	 */
	protected GiftPromptDialog.ClickListener listener;

	public void setListener(GiftPromptDialog.ClickListener listener) {
		this.listener = listener;
	}

	public interface ClickListener {

		void onCancel(GiftPromptDialog callingDialog);
		void onConfirm(GiftPromptDialog callingDialog);

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to GrowingIO before the button is identified.
		VdsAgent.onClick(this, v);
		int id = v.getId();
		if (id == R.id.btn_dialog_ok) {
			if (listener != null) {

                listener.onConfirm(this);
            }

		} else if (id ==R.id.btn_dialog_cancle) {
			if (listener != null) {

                listener.onCancel(this);
            }
		}

	}
}
