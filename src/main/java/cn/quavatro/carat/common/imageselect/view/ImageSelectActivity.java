/*
 * Reads the launcher's extras, shows the grid at once, then scans local albums and shows the first
 * one. In crop mode a tap on an existing photo starts the crop. The crop's Label arrives over the
 * event bus, which is registered only in crop mode, and is turned into the answer. Otherwise the
 * GridView's multiple-choice state holds the checked positions, capped at count, and the done
 * button collects their paths. Every answer is RESULT_OK with a string list followed by finish;
 * the back button finishes without setting a result.
 */
package cn.quavatro.carat.common.imageselect.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.activity.BaseCaratActivity;
import cn.quavatro.carat.common.crop.ImageScanner;
import cn.quavatro.carat.common.crop.cell.ImgThumbnailCell;
import cn.quavatro.carat.common.crop.dialog.ChoosePhotoAlbumChooseDialog;
import cn.quavatro.carat.common.crop.entity.PhotoAlbum;
import cn.quavatro.carat.common.crop.entity.PhotoInfo;
import cn.quavatro.carat.common.crop.label.Label;
import cn.quavatro.carat.common.imageselect.launcher.ImageSelectLauncher;
import cn.quavatro.carat.common.util.GiftSendHelper;
import cn.quavatro.carat.common.util.SdcardUtil;

import com.quavatro.ingkee.base.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.ingkee.base.ui.toast.ToastUtils;
import com.quavatro.ingkee.base.utils.DebugUtils;
import com.quavatro.ingkee.base.utils.collection.CollectionUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The image selector started by ImageSelectLauncher: the local photo grid of the pick dialog, one
 * album at a time. In crop mode a tapped photo goes to the crop, and the crop's Label answers the
 * caller. Otherwise taps check up to count photos and the done button answers with them.
 */
public class ImageSelectActivity extends BaseCaratActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ChoosePhotoAlbumChooseDialog.AlbumChooseListener {

    private GridView gridView;
    private TextView titleView;
    private TextView doneView;
    private ReflectiveListAdapter<PhotoInfo> photoAdapter;
    private ArrayList<PhotoAlbum> albums;

    private boolean crop;
    private int count;
    private float scale;
    private boolean showCamera;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        crop = intent.getBooleanExtra(ImageSelectLauncher.EXTRA_CROP, false);
        // At least one photo: a missing, zero or negative count becomes 1.
        count = Math.max(1, intent.getIntExtra(ImageSelectLauncher.EXTRA_COUNT, 1));
        scale = intent.getFloatExtra(ImageSelectLauncher.EXTRA_SCALE, 1.0f);
        showCamera = intent.getBooleanExtra(ImageSelectLauncher.EXTRA_SHOW_CAMERA, false);
        // Registration depends on crop alone, and onDestroy unregisters under the same check, so
        // the two calls stay paired.
        if (crop) {
            registerEventBus();
        }

        findViewById(R.id.back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        titleView.setText(DebugUtils.getString(R.string.all_photos));
        doneView = (TextView) findViewById(R.id.done);
        doneView.setOnClickListener(this);
        doneView.setVisibility(crop ? View.GONE : View.VISIBLE);

        // Cells read this static size, so it is set before the adapter makes any cell; height
        // equals width, giving square thumbnails.
        ImgThumbnailCell.thumbnailWidth = SdcardUtil.getGridItemSize(this);
        ImgThumbnailCell.thumbnailHeight = ImgThumbnailCell.thumbnailWidth;
        gridView = (GridView) findViewById(R.id.grid);
        // With no choice mode in crop, a tap checks nothing, and the done count stays at 0.
        gridView.setChoiceMode(crop ? AbsListView.CHOICE_MODE_NONE : AbsListView.CHOICE_MODE_MULTIPLE);
        gridView.setOnItemClickListener(this);
        photoAdapter = new ReflectiveListAdapter<PhotoInfo>(ImgThumbnailCell.class);
        gridView.setAdapter(photoAdapter);
        // Shows the take-picture entry, if asked for, and the done label before the scan finishes.
        showPhotos(new ArrayList<PhotoInfo>());

        new ImageScanner(this).scan(new ImageScanner.ScanListener() {
            private LoadingDialog loadingDialog;

            @Override
            public void onStart() {
                loadingDialog = new LoadingDialog(ImageSelectActivity.this);
                loadingDialog.show();
            }

            @Override
            public void onComplete(ArrayList<PhotoAlbum> scanned) {
                SdcardUtil.dismiss(loadingDialog);
                // An empty scan leaves albums null, so tapping the title opens no album dialog;
                // the tip depends on whether the sdcard is mounted.
                if (CollectionUtils.isEmpty(scanned)) {
                    ToastUtils.show(DebugUtils.getString(SdcardUtil.isMounted()
                            ? R.string.local_photoalbum_unavailable : R.string.sdcard_unmounted_tip));
                    return;
                }
                albums = scanned;
                // Marks the first album as chosen, so the album dialog shows it selected.
                albums.get(0).isChosen = true;
                onAlbumChosen(albums.get(0));
            }
        });
    }

    @Override
    public void onAlbumChosen(PhotoAlbum album) {
        titleView.setText(album.name);
        showPhotos(album.photoList);
    }

    private void showPhotos(ArrayList<PhotoInfo> photos) {
        ArrayList<PhotoInfo> items = new ArrayList<PhotoInfo>();
        // The take-picture entry takes position 0, so photo positions shift by one; onItemClick
        // and the done button read items by position, so they stay consistent.
        if (showCamera) {
            PhotoInfo camera = new PhotoInfo();
            camera.isTakePicture = true;
            items.add(camera);
        }
        items.addAll(photos);
        // Checked positions belong to the old list, so they are cleared before new items arrive.
        gridView.clearChoices();
        photoAdapter.setItems(items);
        refreshDone();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoInfo photo = photoAdapter.getItem(position);
        // Existence is checked at tap time, because a photo can be deleted after the scan.
        if (photo.isTakePicture || !new File(photo.path).exists()) {
            // As in the pick dialog, the take-picture entry does nothing; a photo removed since
            // the scan only shows a tip.
            if (!photo.isTakePicture) {
                ToastUtils.show(DebugUtils.getString(R.string.pic_noexsists));
            }
            // In multiple-choice mode the grid toggles the item's checked state before calling
            // this listener, so the state is undone here.
            gridView.setItemChecked(position, false);
        } else if (crop) {
            GiftSendHelper.startCrop(this, new File(photo.path), scale);
        } else if (gridView.getCheckedItemCount() > count) {
            gridView.setItemChecked(position, false);
        }
        refreshDone();
    }

    private void refreshDone() {
        // Formats the checked count and the limit, for example 2 and 9.
        doneView.setText(DebugUtils.getString(R.string.image_select_done, gridView.getCheckedItemCount(), count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.title && albums != null) {
            ChoosePhotoAlbumChooseDialog dialog = new ChoosePhotoAlbumChooseDialog(this, albums);
            dialog.setListener(this);
            dialog.show();
        } else if (id == R.id.done) {
            ArrayList<String> paths = new ArrayList<String>();
            // The array can keep false entries for positions that were unchecked, hence the
            // valueAt test; paths come out in position order.
            SparseBooleanArray checked = gridView.getCheckedItemPositions();
            for (int i = 0; checked != null && i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    paths.add(photoAdapter.getItem(checked.keyAt(i)).path);
                }
            }
            answer(paths);
        }
    }

    /**
     * The crop's result: the cropped image is the one answer.
     */
    public void onEventMainThread(Label label) {
        // label.text is taken as the cropped image's path; a null label or text leaves the
        // activity open.
        if (label != null && label.text != null) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(label.text);
            answer(paths);
        }
    }

    /**
     * Also used with an empty list when done is pressed with nothing checked.
     */
    private void answer(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelectLauncher.SELECT_RESULT, paths);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (crop) {
            unregisterEventBus();
        }
    }
}
