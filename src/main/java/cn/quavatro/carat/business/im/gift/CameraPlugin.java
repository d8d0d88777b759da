/*
 * Adds a camera entry to the conversation plugin bar. A click checks camera permission, records
 * the conversation, and launches the library's picture selector for a result. About 100 ms later
 * it finds the foreground activity through ActivityThread and calls the selector's private
 * requestCamera method by reflection, so the user lands straight on the camera. The chosen images
 * come back through onActivityResult, which passes them to the ConversationFragment saved during
 * onClick, so onClick must run first for any result to be delivered.
 */
package cn.quavatro.carat.business.im.gift;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;

import cn.quavatro.carat.CaratApplication;
import cn.quavatro.carat.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.image.PictureSelectorActivity;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class CameraPlugin implements IPluginModule {

    /**
     * Filled by onClick only after the permission check passes; a click stopped by that check
     * leaves the values from the previous click.
     */
    public Conversation.ConversationType conversationType;
    public String targetId;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Drawable obtainDrawable(Context context) {
        // Context.getDrawable(int) exists only from API 21, which is why the method carries the
        // Lollipop requirement.
        return context.getDrawable(R.drawable.actionbar_camera_icon);
    }

    @Override
    public String obtainTitle(Context context) {
        // Title text shown under the plugin icon.
        return "拍照";
    }

    @Override
    public void onClick(final Fragment currentFragment, RongExtension extension) {
        // Saved before the permission check, so the fragment is kept even when the click ends at
        // the permission request; any other fragment type leaves the previously saved one in
        // place.
        if (currentFragment instanceof ConversationFragment)
            conversationFragment = (ConversationFragment) currentFragment;
        String permission[] = {Manifest.permission.CAMERA};
        // When this returns false the click stops here, before any activity is started or any
        // conversation data is read.
        if (!PermissionCheckUtil.requestPermissions(currentFragment, permission)) {
            return;
        }
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        // Passing this plugin as the result target sends the selector's result for request code 23
        // back to onActivityResult below.
        extension.startActivityForPluginResult(new Intent(currentFragment.getActivity(), PictureSelectorActivity.class), 23, this);

        // Once the picture selector is in front, open the camera through its private method
        CaratApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Relies on the selector being the first unpaused activity after 100 ms. If it is
                // not, or a reflection step fails, the camera simply does not open.
                Activity current = getCurrentActivity();
                if (!(current instanceof PictureSelectorActivity)) {
                    return;
                }
                PictureSelectorActivity activity = (PictureSelectorActivity) current;
                // getDeclaredMethod looks only at methods declared on the runtime class itself,
                // and setAccessible is needed to call a non-public one; each failure is caught and
                // printed, so the selector stays open without the camera.
                Class clazz = activity.getClass();
                try {
                    Method method = clazz.getDeclaredMethod("requestCamera");
                    method.setAccessible(true);
                    method.invoke(activity);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Returns the first activity that is not paused, read through ActivityThread by reflection.
     */
    public static Activity getCurrentActivity() {
        try {
            // currentActivityThread is static, hence invoke(null); mActivities is a non-public
            // field, so it is made accessible before its map of per-activity records is read.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object currentActivityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map) activitiesField.get(currentActivityThread);
            // Returns the first record whose paused flag is false in the map's iteration order. If
            // several activities are unpaused, the map's order decides which one is returned.
            // Fields are looked up by name on each record's own class.
            for (Object record : activities.values()) {
                Class recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }

            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when no record is unpaused or one of the caught reflection exceptions occurs.
        // onClick's instanceof check treats null like any other non-selector activity.
        return null;
    }

    /**
     * Kept across clicks. While it is null, onActivityResult drops every result.
     */
    private ConversationFragment conversationFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is examined: any non-null data is forwarded once a
        // fragment is saved. The image list is read from EXTRA_RETURN_RESULT and the send-original
        // flag from "sendOrigin".
        if (data != null && conversationFragment != null) {
            conversationFragment.onImageResult((List) data.getExtras().get(Intent.EXTRA_RETURN_RESULT), data.getExtras().getBoolean("sendOrigin"));
        }
    }

}
