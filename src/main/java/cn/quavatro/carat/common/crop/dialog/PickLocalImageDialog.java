/*
 * Bottom dialog that scans local images into albums, shows one album's photos in a grid of square
 * cells, and sends a tapped photo with the given head-size scale to GiftSendHelper.startCrop.
 * Tapping the title opens ChoosePhotoAlbumChooseDialog on the scanned albums. Its choice comes
 * back through onAlbumChosen and swaps the grid items. On construction the dialog registers itself
 * in the static DisplayState fields and clears them in dismiss, so crop views opened from it can
 * close every stacked dialog at once.
 */
package cn.quavatro.carat.common.crop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.crop.ImageScanner;
import cn.quavatro.carat.common.crop.cell.ImgThumbnailCell;
import cn.quavatro.carat.common.crop.entity.PhotoAlbum;
import cn.quavatro.carat.common.crop.entity.PhotoInfo;
import cn.quavatro.carat.common.crop.image.ImageLoader;
import cn.quavatro.carat.common.crop.state.DisplayState;
import cn.quavatro.carat.common.util.GiftSendHelper;
import cn.quavatro.carat.common.util.SdcardUtil;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.base.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;
import com.quavatro.ingkee.base.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class PickLocalImageDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, ChoosePhotoAlbumChooseDialog.AlbumChooseListener {

	private TextView titleView;
	private ImageButton backButton;
	private GridView gridView;
	
	private ReflectiveListAdapter<PhotoInfo> photoAdapter;
	private ArrayList<PhotoInfo> photoInfos;
	private ArrayList<PhotoAlbum> albums;
	private ImageScanner scanner;
    private float scale = 1.0f;
	
	public PickLocalImageDialog(Activity context, float headSizeScale) {
		super(context, R.style.BottomShowDialog);

        this.scale = headSizeScale;

		// Order matters: bindActivity sets DisplayState.currentActivity, which initViews reads for
		// the cell size. The scan listener writes into the title and adapter that initViews
		// creates.
		bindActivity(context);
		initViews();
		initScanner();
		Logger.log("tester","PickLocalImageDialog---");
	}

	private void bindActivity(Activity context) {
		DisplayState.currentActivity = context;
		setOwnerActivity(context);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// A fresh stack replaces any earlier one and starts with just this dialog.
		DisplayState.dialogStack = new Stack<Dialog>();
		DisplayState.dialogStack.push(this);
	}

	private void initViews() {
		setContentView(R.layout.dialog_pickimage);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setOnClickListener(this);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_arrow_up, 0);
		showAlbumName(DebugUtils.getString(R.string.all_photos));
		
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);
		
		ImgThumbnailCell.thumbnailWidth = SdcardUtil.getGridItemSize(DisplayState.currentActivity);
		// Cells are square, using one computed side length for both dimensions.
		ImgThumbnailCell.thumbnailHeight = ImgThumbnailCell.thumbnailWidth;
		
		photoAdapter = new ReflectiveListAdapter<PhotoInfo>(ImgThumbnailCell.class);
		gridView.setAdapter(photoAdapter);
		photoInfos = new ArrayList<PhotoInfo>();
		photoAdapter.setItems(photoInfos);
	}

	private void showAlbumName(String name) {
		titleView.setText(name);
	}

	private void initScanner() {
		scanner = new ImageScanner(getContext());
		scanner.scan(new AlbumScanListener());
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.title:
			// Passes the album list from the last scan result. The chooser writes its selection
			// flags into these same objects.
			ChoosePhotoAlbumChooseDialog albumChooseDialog = new ChoosePhotoAlbumChooseDialog(getOwnerActivity(),albums);
			albumChooseDialog.setListener(this);
			albumChooseDialog.show();
			break;
		case R.id.back:
			this.dismiss();
			break;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the stack and the activity reference leaves no static pointer to this dialog.
		// CropBaseView's finish path dismisses every stacked dialog, which reaches this method.
		ImageLoader.getInstance().clearCache();
		DisplayState.dialogStack.clear();
		DisplayState.currentActivity = null;
	}
	
	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		PhotoInfo photoInfo = photoAdapter.getItem(position);
		if(photoInfo.isTakePicture == true){
			//拍照
		}else{
			File file = new File(photoInfo.path);
			// A path from the scan may no longer exist on disk, so only an existing file is sent
			// to cropping.
			if(!file.exists()){
				ToastUtils.show(DebugUtils.getString(R.string.pic_noexsists));
			}else{
			    GiftSendHelper.startCrop(getContext(), file, scale);
			}
		}
	}
	
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

	/**
	 * Receives scan callbacks: a loading dialog spans the scan, and the first album becomes the
	 * default view.
	 */
	private class AlbumScanListener implements ImageScanner.ScanListener{
		
		private LoadingDialog loadingDialog = null; 
		
		@Override
		public void onStart() {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.show();
		}
		
		@Override
		public void onComplete(ArrayList<PhotoAlbum> albums) {
			SdcardUtil.dismiss(loadingDialog);
			
			PickLocalImageDialog.this.albums = albums;
			// For an empty result with storage mounted, a single placeholder "all photos" album
			// with no photos replaces it, so the chooser still has one entry. If storage is
			// unmounted, only a tip is shown and the grid is left as it was.
			if(CollectionUtils.isEmpty(albums)){
				if(SdcardUtil.isMounted()){
					ToastUtils.show(DebugUtils.getString(R.string.local_photoalbum_unavailable));
					
					PickLocalImageDialog.this.albums = new ArrayList<PhotoAlbum>();
					PhotoAlbum allPhotoAlbum = new PhotoAlbum(DebugUtils.getString(R.string.all_photos));
					PickLocalImageDialog.this.albums.add(0, allPhotoAlbum);
					photoAdapter.setItems(PickLocalImageDialog.this.albums.get(0).photoList);
				}else{
					ToastUtils.show(DebugUtils.getString(R.string.sdcard_unmounted_tip));
				}
			}else{
				// Album 0 is the default: its name titles the dialog, it is flagged chosen for the
				// chooser, and its photos fill the grid.
				showAlbumName(albums.get(0).name);
				albums.get(0).isChosen = true;
				photoAdapter.setItems(albums.get(0).photoList);
			}
		}
	}

	@Override
	public void onAlbumChosen(PhotoAlbum album) {
		// The chooser has already updated the isChosen flags on the shared album objects, so only
		// the title and grid change here.
		showAlbumName(album.name);
		photoAdapter.setItems(album.photoList);
	}
}
