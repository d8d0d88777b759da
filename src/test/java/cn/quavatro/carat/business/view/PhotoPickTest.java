/*
 * Tests picking photos from the launch screen against two images added through TestMedia. The
 * first test goes through the pick dialog, the album chooser and the crop dialog, then checks the
 * avatar file's shape and the result passed to the JS crop callback. The second opens
 * ImageSelectActivity for a result, crops one photo, hands the result back to the launch screen
 * and waits for its upload to reach the backend. Both share cropAt for the crop dialog.
 */
package cn.quavatro.carat.business.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ListView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.TestMedia;
import cn.quavatro.carat.TestUser;
import cn.quavatro.carat.common.crop.dialog.ChoosePhotoAlbumChooseDialog;
import cn.quavatro.carat.common.crop.dialog.CropUriDataDialog;
import cn.quavatro.carat.common.crop.dialog.PickLocalImageDialog;
import cn.quavatro.carat.common.crop.entity.PhotoAlbum;
import cn.quavatro.carat.common.imageselect.launcher.ImageSelectLauncher;
import cn.quavatro.carat.common.imageselect.view.ImageSelectActivity;
import cn.quavatro.carat.reactnative.module.MediaPickerModule;

import carat.backend.BackendServer;

import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import static cn.quavatro.carat.Idle.click;
import static cn.quavatro.carat.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local photo pick, album chooser and crop; photo select and batch upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickTest {

    /**
     * Built fresh for each test in setUp, after TestMedia is installed.
     */
    private LaunchActivity launch;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Two images in two folders, a landscape one in Camera and a portrait one in Screenshots,
        // so the unfiltered grid holds two photos.
        TestMedia.addImage(launch, "Camera", 0xFFE57373, 640, 480);
        TestMedia.addImage(launch, "Screenshots", 0xFF64B5F6, 480, 640);
    }

    /** Taps the photo at position of the grid and selects the crop shown for it. */
    private static void cropAt(final GridView grid, int position) {
        // The select button is tapped only once the preview has a width, that is after layout.
        until(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, position, 0);
        Dialog crop = ShadowDialog.getLatestDialog();
        assertTrue(crop instanceof CropUriDataDialog);
        until(() -> crop.findViewById(R.id.photo_show).getWidth() > 0);
        click(crop.findViewById(R.id.tv_select));
    }

    @Test
    public void picksFromAnAlbumAndCropsForTheLaunchScreenAndJs() throws Exception {
        final List<Object[]> js = new ArrayList<>();
        // An instance is created first, then the static avatarCropCallback is replaced so whatever
        // the crop sends toward JS is recorded in js.
        new MediaPickerModule();
        MediaPickerModule.avatarCropCallback = args -> js.add(args);

        click(launch.findViewById(R.id.user_header_btn));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof PickLocalImageDialog);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        until(() -> grid.getAdapter().getCount() == 2);

        click(picker.findViewById(R.id.title));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof ChoosePhotoAlbumChooseDialog);
        ListView albums = (ListView) chooser.findViewById(R.id.listview);
        // Three albums for two folders; entry 0 is not checked, and Screenshots is taken from 1 or
        // 2, whichever holds it.
        assertEquals(3, albums.getAdapter().getCount());
        int screenshots = "Screenshots".equals(((PhotoAlbum) albums.getAdapter().getItem(1)).name) ? 1 : 2;
        albums.performItemClick(null, screenshots, 0);
        // Choosing the album filters the same grid down to its single photo.
        assertEquals(1, grid.getAdapter().getCount());

        cropAt(grid, 0);
        assertNotNull(launch.avatarPath);
        // Decodes only the saved avatar's bounds: width over height must be about 1.7777 within
        // 0.02, for example 640 by 360, even though the picked photo is 480 by 640.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(launch.avatarPath)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(1.7777f, bounds.outWidth / (float) bounds.outHeight, 0.02f);
        // Selecting the crop closes the picker, and the launch screen's avatar path is the url JS
        // received.
        assertTrue(!picker.isShowing());
        assertEquals(launch.avatarPath, ((ReadableMap) js.get(0)[0]).getString("url"));
    }

    @Test
    public void selectsCropsAndUploadsTheBatch() throws Exception {
        TestUser.login("13900000014");
        click(launch.findViewById(R.id.photo_select));
        ShadowActivity.IntentForResult request = shadowOf(launch).getNextStartedActivityForResult();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, request.intent).setup().get();
        // Cropping the first photo finishes the select activity with a one-path list that points
        // to an existing file.
        cropAt((GridView) select.findViewById(R.id.grid), 0);
        assertTrue(select.isFinishing());
        ArrayList<String> paths = shadowOf(select).getResultIntent().getStringArrayListExtra(ImageSelectLauncher.SELECT_RESULT);
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).isFile());

        ShadowLog.clear();
        // Hands the select result back to the launch screen, which uploads the batch; the log was
        // cleared so the URL found comes from this upload.
        shadowOf(launch).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        final Pattern uploaded = Pattern.compile("code= 0, url=(\\S+)");
        until(() -> LaunchActivityTest.uploadedUrl(uploaded) != null);
        // The backend must hold a file under the logged URL.
        assertNotNull(BackendServer.get().file(LaunchActivityTest.uploadedUrl(uploaded)));
    }
}
