/*
 * Wraps a CropUriDataView as this dialog's content. The view is given this dialog and initialised
 * before it is set as content, and loadUri hands it an image and a size scale.
 */
package cn.quavatro.carat.common.crop.dialog;

import android.content.Context;
import android.net.Uri;

import cn.quavatro.carat.common.crop.view.CropUriDataView;

public class CropUriDataDialog extends CropBaseDialog{

	private CropUriDataView view;
	
	public CropUriDataDialog(Context context) {
		super(context);
		view = new CropUriDataView(getContext());
		view.setDialog(this);
		view.onInit();
		setContentView(view);
	}

	public void loadUri(Uri uri, float headSizeScale) {
		view.setImageSource(uri, headSizeScale);
		view.onRelease();
	}
}
