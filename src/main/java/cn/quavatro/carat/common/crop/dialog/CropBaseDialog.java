/*
 * Base for crop dialogs that uses the Dialog style and records the owning activity only when the
 * context is an Activity.
 */
package cn.quavatro.carat.common.crop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cn.quavatro.carat.R;

public abstract class CropBaseDialog extends Dialog{

	public CropBaseDialog(Context context) {
		super(context, R.style.Dialog);
		if(context instanceof Activity){
			setOwnerActivity((Activity)context);
		}
	}
}
