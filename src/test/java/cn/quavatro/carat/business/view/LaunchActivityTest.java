/*
 * Exercises the launch screen against the backend and the shared test helpers. It checks the
 * application class and launcher entry, the avatar upload from a cropped file posted on the
 * EventBus, the React Native screen receiving the unread count over the IM connection, and the
 * capture button's gestures. Toasts are read after advancing the main looper, and outcomes that
 * happen in the background are found by polling log lines under a fixed tag.
 */
package cn.quavatro.carat.business.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavatro.carat.CaratApplication;
import cn.quavatro.carat.JsSide;
import cn.quavatro.carat.R;
import cn.quavatro.carat.TestMedia;
import cn.quavatro.carat.TestUser;
import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.crop.label.Label;
import cn.quavatro.carat.reactnative.ReactNativeActivity;
import cn.quavatro.carat.reactnative.module.ChatEventSender;

import carat.backend.BackendServer;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.quavatro.carat.Idle.click;
import static cn.quavatro.carat.Idle.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen: the start, the avatar upload, the React Native screen and the capture button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {

    /**
     * Lets 300 ms pass on the main looper so a pending toast is shown, then returns its toast_text
     * view's text, or null when no toast was shown.
     */
    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The application initialises against the backend and the launcher is the launch screen. */
    @Test
    public void startsFromTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CaratApplication);
        assertNotNull(CaratApplication.getInstance());
        // Resolves the launcher intent limited to this package; it must land on LaunchActivity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(LaunchActivity.class.getName(), launcher.activityInfo.name);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The service info answer names the stand-in itself as host.
        until(() -> BackendServer.get().url().equals(ChannelConfig.SERVER_URL));
        // Once the URL check passes, the avatar button must be visible and the record button field
        // set.
        assertEquals(View.VISIBLE, launch.findViewById(R.id.user_header_btn).getVisibility());
        assertNotNull(launch.videoRecordButton);
    }

    /** No avatar gives a tip; a cropped avatar is uploaded to the backend. */
    @Test
    public void uploadsTheCroppedAvatar() throws Exception {
        // Logs in as a test user before the screen is built.
        TestUser.login("13900000003");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        click(launch.findViewById(R.id.upload_header_btn));
        // With no avatar chosen, the upload button only shows a tip toast.
        assertEquals("需要先选择头像", toastText());

        File avatar = TestMedia.addImage(launch, "crop", 0xFF4CAF50, 160, 90);
        // A Label on the EventBus carries the cropped file's path; the screen answers with a toast
        // naming that path, which shows the event arrived.
        EventBus.getDefault().post(new Label(avatar.getPath()));
        assertEquals("local_path=" + avatar.getPath(), toastText());
        // Clears the log so only this upload's line can match.
        ShadowLog.clear();
        click(launch.findViewById(R.id.upload_header_btn));
        final Pattern uploaded = Pattern.compile("avatar code= 0, url=(\\S+)");
        until(() -> uploadedUrl(uploaded) != null);
        // The bytes the backend stored under the logged URL must equal the local file.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), BackendServer.get().file(uploadedUrl(uploaded)));
    }

    /**
     * Scans the log lines under the gao tag and returns group 1 of the first match, or null when
     * none match; PhotoPickTest reuses it.
     */
    static String uploadedUrl(Pattern pattern) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gao")) {
            Matcher m = pattern.matcher(item.msg);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /** The React Native screen opens, and the unread count reaches JS. */
    @Test
    public void opensReactNativeAndSendsUnreadCount() throws Exception {
        TestUser.login("13900000016");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        click(launch.findViewById(R.id.reactBtn));
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals(ReactNativeActivity.class.getName(), started.getComponent().getClassName());
        ReactNativeActivity react = Robolectric.buildActivity(ReactNativeActivity.class, started).setup().get();
        JsSide js = new JsSide(react);
        // Tapping im_token_btn connects the IM client, and its current user id is non-null once
        // connected.
        click(launch.findViewById(R.id.im_token_btn));
        until(() -> RongIMClient.getInstance().getCurrentUserId() != null);
        // Waits for and then drains the events so far, so the next wait sees only what the friend
        // button causes.
        js.waitFor(new JsSide.Result(), 0);
        js.newEvents();

        click(launch.findViewById(R.id.friend_btn));
        JsSide.Result result = new JsSide.Result();
        js.waitFor(result, 0);
        // result.toString() serves as the failure message.
        assertTrue(result.toString(), result.emitted(ChatEventSender.MESSAGE_CHANGED_EVENT));
    }

    /** Tap, short hold, long hold with an upward drag on the capture button. */
    @Test
    public void captureButtonReportsGestures() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View button = launch.findViewById(R.id.captureButton);
        ShadowLog.clear();
        // Recording needs the microphone.
        touch(button, MotionEvent.ACTION_DOWN, 30, 1000);
        touch(button, MotionEvent.ACTION_UP, 30, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With permission, a 100 ms hold reports takePictures, and a 1 s hold reports recordStart
        // then recordShort.
        touch(button, MotionEvent.ACTION_DOWN, 30, 100);
        touch(button, MotionEvent.ACTION_UP, 30, 0);
        touch(button, MotionEvent.ACTION_DOWN, 30, 1000);
        touch(button, MotionEvent.ACTION_UP, 30, 0);
        touch(button, MotionEvent.ACTION_DOWN, 30, 1000);
        // Moving from y 30 to 0 drags upward, reported as recordZoom; a further 1.2 s and the lift
        // give recordEnd.
        touch(button, MotionEvent.ACTION_MOVE, 0, 1200);
        touch(button, MotionEvent.ACTION_UP, 0, 0);
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("capture")) {
            calls.add(item.msg);
        }
        assertEquals("[recordError, takePictures, recordStart, recordShort, recordStart, recordZoom, recordEnd]", calls.toString());
    }

    /** Sends one touch event at y, then lets millis pass. */
    private static void touch(View view, int action, float y, long millis) {
        // Down time and event time are both now and x is fixed at 30, so each call is a
        // single-pointer touch in the same column.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 30, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Advancing the looper clock lets the button's timers fire before the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
