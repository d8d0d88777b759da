// Stands in for RongCloud's IM kit (io.rong.imkit.plugin.image): the picture selector. It lists
// the device's pictures (MediaStore) and has a camera button; the picked or taken picture goes back
// to the caller as a list of Uris under Intent.EXTRA_RETURN_RESULT, with "sendOrigin".
package io.rong.imkit.plugin.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lists picture names from MediaStore, newest first, and returns one picture per pick with
 * sendOrigin always false, whereas the kit's selector lets the user pick several pictures and
 * choose to send originals.
 */
public class PictureSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<Uri> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_picture_selector);
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                pictures.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
        } catch (RuntimeException e) {
            Log.e("PictureSelector", "no pictures: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ListView list = (ListView) findViewById(R.id.rc_picture_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWith(pictures.get(position));
            }
        });
        findViewById(R.id.rc_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCamera();
            }
        });
    }

    private void requestCamera() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Log.e("PictureSelector", "no camera app");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // The capture intent carries no EXTRA_OUTPUT, so Android's camera returns only a small
        // thumbnail Bitmap under "data", and that thumbnail is what gets saved.
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        File file = new File(getCacheDir(), "rc_camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("PictureSelector", "cannot keep the photo", e);
            return;
        }
        finishWith(Uri.fromFile(file));
    }

    private void finishWith(Uri picture) {
        ArrayList<Uri> result = new ArrayList<>();
        result.add(picture);
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT, result);
        data.putExtra("sendOrigin", false);
        setResult(RESULT_OK, data);
        finish();
    }
}
