/*
 * Crop screen body: a CropImageView with cancel and select buttons, inside a dialog supplied
 * through setDialog. Select captures the view's drawing, cuts out the crop rectangle and writes it
 * as a JPEG into the image directory. Only once the file is written does it post a Label with the
 * file's path on the EventBus and dismiss every stacked dialog plus its own. onInit must run
 * before setSizeScale or any click, since it finds the crop view and the buttons.
 */
package cn.quavatro.carat.common.crop.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.crop.label.Label;
import cn.quavatro.carat.common.crop.state.DisplayState;
import cn.quavatro.carat.common.util.PathUtils;
import cn.quavatro.carat.common.view.IngKeeBaseView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;
import com.quavatro.ingkee.base.utils.DebugUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class CropBaseView extends IngKeeBaseView implements View.OnClickListener {

	protected TextView cancelButton;
	protected TextView selectButton;
	protected CropImageView cropView;
	protected Dialog dialog;
	
	public CropBaseView(Context context) {
		super(context);
	}

	public void setDialog(Dialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onInit() {
		super.onInit();
		setContentView(R.layout.crop);
		cropView = (CropImageView) findViewById(R.id.photo_show);
		cropView.setNeedDash(false);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		selectButton = (TextView) findViewById(R.id.tv_select);
        selectButton.setText(DebugUtils.getString(R.string.global_select));
		cancelButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
	}

	
	public void setSizeScale(float scale) {
		cropView.setSizeScale(scale);
	}
	
	@Override
	public void onRelease() {
		super.onRelease();
	}

	/**
	 * The Label event carries the path set in saveCroppedBitmap, so this must only run after that
	 * file is written.
	 */
	private void finishCrop() {
		EventBus.getDefault().post(new Label(savedPath));
		if(DisplayState.dialogStack!=null) {
			// iterate over a copy: dismissing a dialog may clear the stack
			for (Dialog dialog : new ArrayList<Dialog>(DisplayState.dialogStack)) {
		        dialog.dismiss();
		    }
		}
	    // Then closes this view's own dialog, which setDialog must have supplied.
	    dialog.dismiss();
	}

	private String savedPath;

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.tv_select:
			saveCroppedBitmap();
			break;
		case R.id.tv_cancel:
            dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void saveCroppedBitmap() {
		Bitmap bitmap = null;
        try {
            // Turning the cache off and then on discards any earlier drawing cache, so the capture
            // reflects the current crop state.
            this.setDrawingCacheEnabled(false);
            this.setDrawingCacheEnabled(true);
            bitmap =  Bitmap.createBitmap(this.getDrawingCache());
            // Width and height come from the crop edges: left 100, top 50, right 500 and bottom
            // 450 give a 400 by 400 region starting at (100, 50).
            bitmap =  Bitmap.createBitmap(bitmap,cropView.getCropLeft(), cropView.getCropTop(), cropView.getCropRight()-cropView.getCropLeft(), cropView.getCropBottom()-cropView.getCropTop());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
		
		if(bitmap == null){
			ToastUtils.show(DebugUtils.getString(R.string.login_operfail_retry));
			return;
		}
		// The millisecond timestamp keeps names distinct between saves, and an existing file with
		// the same name is deleted first.
		String fileName = "t_bak" + System.currentTimeMillis() + ".jpg";
        File file = new File(PathUtils.getImageDir());
        if (!file.exists()) {
                file.mkdirs();
        }
		File f = new File(PathUtils.getImageDir(), fileName);
		savedPath = f.getPath();
            if (f.exists()) {
                f.delete();
           }
		try (OutputStream fos = new FileOutputStream(f)) {
			// Saves as JPEG at quality 60; a false return from compress counts as an I/O failure.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos))
				throw new IOException("cannot compress to " + f);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing is posted for a file that was not written whole.
			ToastUtils.show(DebugUtils.getString(R.string.login_operfail_retry));
			return;
		}
		finishCrop();
	}
}
