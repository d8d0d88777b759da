// Stands in for RongCloud's IM kit (io.rong.imkit.plugin): the "picture" plugin. It opens the
// picture selector and sends what comes back as image messages of the conversation.
package io.rong.imkit.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.image.PictureSelectorActivity;
import io.rong.imkit.utilities.PermissionCheckUtil;

import java.util.List;

/**
 * Hands the selector's result to ConversationFragment.onImageResult only when the clicking
 * fragment is one; a click that has to request storage permission opens nothing.
 */
public class ImagePlugin implements IPluginModule {
    private static final int REQUEST_PICTURE = 23;

    private Fragment fragment;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_image);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        fragment = currentFragment;
        if (!PermissionCheckUtil.requestPermissions(currentFragment, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            return;
        }
        extension.startActivityForPluginResult(new Intent(currentFragment.getActivity(), PictureSelectorActivity.class), REQUEST_PICTURE, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && fragment instanceof ConversationFragment) {
            ((ConversationFragment) fragment).onImageResult((List) data.getExtras().get(Intent.EXTRA_RETURN_RESULT),
                    data.getBooleanExtra("sendOrigin", false));
        }
    }
}
