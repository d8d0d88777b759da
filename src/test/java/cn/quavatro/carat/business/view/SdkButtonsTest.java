/*
 * Robolectric tests that click the launch screen's SDK buttons and check each outcome through a
 * shadow or a recorder: a thrown test crash, a started feedback activity, share actions recorded
 * by UMShareAPI, and location lines logged under the tag gao. setUp turns ButterKnife's debounce
 * flag back on, builds a fresh LaunchActivity and empties the recorded share list, so every test
 * starts with clicks allowed and no shares. Every click goes through click(), which idles the main
 * looper afterwards even when the click throws, so posted work has run before the assertions.
 */
package cn.quavatro.carat.business.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.manager.ShareHelper;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen's SDK buttons. */
@RunWith(RobolectricTestRunner.class)
public class SdkButtonsTest {
    private LaunchActivity launch;
    /**
     * The list UMShareAPI keeps for this activity; setUp clears it, so its size counts only the
     * shares made in the current test.
     */
    private List<ShareAction> shares;

    @Before
    public void setUp() throws Exception {
        // ButterKnife's click debounce is one static flag that a click turns off until the main
        // looper runs; a test that ended right after a click leaves it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is private and static, so it is opened by reflection and set with a null
        // target; without this, a click at the end of the previous test could make the first click
        // here be ignored.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // setup() runs create, start and resume, so the buttons are bound before any click.
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shares = UMShareAPI.get(launch).getShares();
        shares.clear();
    }

    /**
     * The finally block idles the main looper even when performClick throws, as the Bugly button
     * does; that runs posted work and lets the debounce flag come back on.
     */
    private void click(int id) {
        try {
            launch.findViewById(id).performClick();
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Bugly's test crash is thrown by the click. */
    @Test
    public void buglyButtonThrowsBuglysTestCrash() {
        try {
            click(R.id.bugly_btn);
            // Reached only if the click returned normally, so a missing crash fails the test
            // instead of passing.
            fail("no crash");
        } catch (RuntimeException e) {
            // The message doubles as the assertion text, so a different exception shows what was
            // actually thrown.
            assertTrue(e.getMessage(), e.getMessage().contains("Bugly test crash"));
        }
    }

    /** The feedback button opens Ali feedback's screen. */
    @Test
    public void feedbackButtonOpensFeedback() {
        Application app = RuntimeEnvironment.getApplication();
        click(R.id.ali_feedback_btn);
        // Robolectric records started activities on the application shadow; the next one is the
        // intent the click started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The buttons' fixed image is missing here, so nothing is shared; an existing image is. */
    @Test
    public void sharesOnlyAnExistingImage() throws Exception {
        click(R.id.umeng_share_btn);
        click(R.id.ge_tui_btn);
        // The count is still 0 after two different buttons, so neither button adds a ShareAction
        // when its image is absent.
        assertEquals(0, shares.size());

        // A real 40 by 30 PNG in the cache directory gives ShareHelper a file that exists; the
        // width of 40 checked below shows the shared bitmap came from this file.
        File file = new File(launch.getCacheDir(), "share.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Called directly with the file's path and the WEIXIN_CIRCLE platform, without going
        // through a button.
        ShareHelper.share(launch, SHARE_MEDIA.WEIXIN_CIRCLE, file.getPath());
        assertEquals(1, shares.size());
        ShareAction share = shares.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, share.getPlatform());
        assertEquals(40, share.getMedia().asBitmap().getWidth());
        assertEquals(Bitmap.CompressFormat.PNG, share.getMedia().compressFormat);
    }

    /** The location button gets a one-shot fix, or logs the error info without one. */
    @Test
    public void locationButtonLogsTheFixOrTheError() {
        click(R.id.amap_btn);
        // With no last known GPS location the lookup fails, and the newest line under tag gao
        // carries error code 13.
        assertTrue(lastLog().contains("location Error, ErrCode:13"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) launch.getSystemService(Context.LOCATION_SERVICE);
        // Setting the last known GPS location on the LocationManager shadow gives the next click a
        // fix to log, at latitude 30.27 and longitude 120.15.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        click(R.id.amap_btn);
        assertTrue(lastLog(), lastLog().contains("getLatitude=30.27, getLongitude=120.15"));
    }

    /**
     * Returns the newest message logged under tag gao; it throws when nothing was logged under
     * that tag, because logs.size() - 1 is then -1.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("gao");
        return logs.get(logs.size() - 1).msg;
    }
}
