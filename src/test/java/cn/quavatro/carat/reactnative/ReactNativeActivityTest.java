/*
 * Robolectric tests of ReactNativeActivity that go through JsSide, which calls native module
 * methods the way JS would and collects the calls the app sends back to JS. setUp clears
 * ReactNativeModuleManager.applicationContext and sends a logout before building the activity, and
 * tearDown takes the activity through pause, stop and destroy. The tests cover the root view's
 * module name and props, activity and permission results answered through JS callbacks, the menu
 * and back keys, the soft keyboard watcher, and EventBus posts forwarded to JS as events.
 */
package cn.quavatro.carat.reactnative;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.carat.JsSide;
import cn.quavatro.carat.business.video.entity.LocalVideo;
import cn.quavatro.carat.common.model.DiamondShortageEvent;
import cn.quavatro.carat.common.model.RechargeEvent;
import cn.quavatro.carat.common.model.StringWrapper;
import cn.quavatro.carat.common.util.PermissionNames;
import cn.quavatro.carat.reactnative.converter.SoftKeyboardWatcher;
import cn.quavatro.carat.reactnative.module.ChatEventSender;
import cn.quavatro.carat.reactnative.module.ReactNativeModuleManager;

import com.facebook.react.bridge.ReactContext;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The React Native screen, and the event path every bridge call uses. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeActivityTest {
    private ActivityController<ReactNativeActivity> controller;
    private ReactNativeActivity activity;
    private JsSide js;

    @Before
    public void setUp() {
        // no React instance yet: an event sent now is dropped, not queued
        ReactNativeModuleManager.applicationContext = null;
        // Because this logout has nowhere to go, the logout count in the first test includes only
        // that test's own send.
        ChatEventSender.sendLogout();
        controller = Robolectric.buildActivity(ReactNativeActivity.class).setup();
        activity = controller.get();
        js = new JsSide(activity);
    }

    @After
    public void tearDown() {
        // Finishes the lifecycle so that each test's activity is taken down before the next test
        // builds another.
        controller.pause().stop().destroy();
    }

    @Test
    public void startsTheRootComponentWithTheAppsModulesAndProps() {
        // The module manager holds this activity's React context, so module calls and events go to
        // this screen.
        assertSame(js.context(), ReactNativeModuleManager.applicationContext);
        assertNotNull(js.module("ReactNativeModuleManager"));
        assertEquals("Carat", activity.reactRootView.getJSModuleName());
        // atomInfo carries the same client version and license code that the http layer sends as
        // cv and lc.
        Bundle atomInfo = activity.reactRootView.getAppProperties().getBundle("atomInfo");
        assertEquals("CA1.5.08_Android", atomInfo.getString("clientVersion"));
        assertEquals("0000000000000001", atomInfo.getString("licenseCode"));
        // the React view lies beneath frame_container
        assertSame(activity.reactRootView, ((ViewGroup) activity.frameContainer.getParent()).getChildAt(0));

        ChatEventSender.sendLogout();
        // Counting the logout events, rather than only looking for one, shows that the logout from
        // setUp was neither queued nor replayed.
        int logouts = 0;
        for (ReactContext.JSCall call : js.newEvents()) {
            logouts += "logout".equals(call.args[0]) ? 1 : 0;
        }
        assertEquals(1, logouts);
    }

    @Test
    public void pickResultsReachTheJsCallbacks() {
        // pickImages with [2] as its arguments starts a picker for result with request code 17,
        // and the select_result list comes back to callback 0 as a JSON array.
        JsSide.Result images = js.call("ReactNativeModuleManager.pickImages", "[2]", 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(17, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg"))));
        assertEquals("[\"/a.jpg\",\"/b.jpg\"]", String.valueOf(images.callback(0).args()[0]));

        // An empty selection still invokes the callback, with [].
        JsSide.Result none = js.call("ReactNativeModuleManager.pickImages", "[2]", 0);
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        assertEquals("[]", String.valueOf(none.callback(0).args()[0]));

        // pickVideo uses request code 18 and answers with the picked video's path as mp4_url and
        // its cover as cover_url; no other LocalVideo field appears in the answer.
        JsSide.Result video = js.call("ReactNativeModuleManager.pickVideo", "[]", 0);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(18, started.requestCode);
        LocalVideo picked = new LocalVideo("/v.mp4", "video/mp4", 3000, 640, 480, 0);
        picked.setCover("/v.jpg");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECT_RESULT", picked));
        assertEquals("{\"mp4_url\":\"/v.mp4\",\"cover_url\":\"/v.jpg\"}", String.valueOf(video.callback(0).args()[0]));
    }

    @Test
    public void permissionResultsReachTheJsCallbacks() {
        JsSide.Result start = js.call("ReactNativeModuleManager.checkStartPermission", "[]", 0);
        String[] primary = PermissionNames.PRIMARY_PERMISSIONS;
        // a partial grant leaves the callback pending
        activity.onRequestPermissionsResult(100, new String[]{primary[0]}, new int[]{0});
        assertFalse(start.callback(0).invoked());
        // new int[primary.length] is all zeros, which is PERMISSION_GRANTED for each one, so the
        // full grant for request code 100 invokes the callback with no arguments.
        activity.onRequestPermissionsResult(100, primary, new int[primary.length]);
        assertEquals(0, start.callback(0).args().length);

        // a group already granted answers at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionNames.SECONDARY_PERMISSIONS);
        // No permission result is fed in here, so invoked() being true means the callback ran
        // during the call itself.
        assertTrue(js.call("ReactNativeModuleManager.checkRecordPermission", "[]", 0).callback(0).invoked());
    }

    @Test
    public void menuIsConsumedAndBackWithNoJsHandlerFinishes() {
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // Reading the events first sets aside the earlier ones, so the next read holds only what
        // the back press sent.
        js.newEvents();
        activity.onBackPressed();
        // Back emits hardwareBackPress to JS, and because no JS handler answers, the activity
        // still finishes.
        assertTrue(js.newEvents().toString().contains("emit(\"hardwareBackPress\", null)"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardWatcherReportsTheKeyboardShownAndHidden() {
        // a 126 px navigation bar: the real screen is that much taller than the window
        Display display = activity.getWindowManager().getDefaultDisplay();
        shadowOf(display).setRealHeight(display.getHeight() + 126);
        final int[] bottom = new int[1];
        final List<Boolean> shown = new ArrayList<>();
        // Overriding getWindowVisibleDisplayFrame makes every layout pass report a visible bottom
        // taken from bottom[0], which the loop below sets.
        View content = new View(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect rect) {
                rect.set(0, 0, 320, bottom[0]);
            }
        };
        SoftKeyboardWatcher.attach(activity, content, new SoftKeyboardWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardShown() {
                shown.add(true);
            }

            @Override
            public void onKeyboardHidden() {
                shown.add(false);
            }
        });
        // With the 126 px bar, the bottoms 900, 400 and 900 give three reports for three passes:
        // hidden, shown, hidden, so even the first pass reports a state.
        for (int visibleBottom : new int[]{900, 400, 900}) {
            bottom[0] = visibleBottom;
            content.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertEquals(Arrays.asList(false, true, false), shown);
    }

    @Test
    public void chatEventsOnTheBusReachJs() {
        js.newEvents();
        // The StringWrapper carries uid 1001, which JS receives as onPressAvatar with that uid;
        // the other two posts become onRecharge and onGiftError.
        EventBus.getDefault().post(new StringWrapper("1001"));
        EventBus.getDefault().post(new RechargeEvent());
        EventBus.getDefault().post(new DiamondShortageEvent());
        // Idling the main looper runs any delivery posted to it before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        String events = js.newEvents().toString();
        assertTrue(events, events.contains("emit(\"onPressAvatar\", {\"uid\":\"1001\"})"));
        assertTrue(events, events.contains("emit(\"onRecharge\", null)"));
        assertTrue(events, events.contains("emit(\"onGiftError\", null)"));
    }
}
