/*
 * Renders the app's native views by their JS names through JsSide and checks what reaches JS or
 * the activity. A held or tapped record button must turn touches into the named events in order.
 * The conversation views must put the chat kit's fragments into the activity's frameContainer and
 * remove them again when dropped. touch replays gestures on Robolectric's main-looper clock,
 * measured from the last press, and names filters JS calls down to the events of the views under
 * test.
 */
package cn.quavatro.carat.reactnative.view;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.carat.JsSide;
import cn.quavatro.carat.business.im.gift.GiftView;
import cn.quavatro.carat.reactnative.ReactNativeActivity;

import com.facebook.react.bridge.ReactContext;

import io.rong.imkit.R;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native views JS renders through the app's view managers. */
@RunWith(RobolectricTestRunner.class)
public class ViewManagersTest {
    private ActivityController<ReactNativeActivity> controller;
    private ReactNativeActivity activity;
    private JsSide js;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ReactNativeActivity.class).setup();
        activity = controller.get();
        js = new JsSide(activity);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void captureButtonSendsItsCallbacksToJs() {
        View button = js.render("VideoRecordButton", "{}");
        // Drops whatever rendering sent, so the list read at the end holds only the touch events.
        js.newEvents();
        // The audio permission is granted before the first press.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A tap: up 100 ms after down, expected to give takePictures.
        touch(button, MotionEvent.ACTION_DOWN, 100, 0);
        touch(button, MotionEvent.ACTION_UP, 100, 100);
        // A hold: the move comes 600 ms into the press, 30 px higher (100 to 70), matching zoom
        // 30; the release comes at 2000 ms, and the expected recording time is 1500.
        touch(button, MotionEvent.ACTION_DOWN, 100, 0);
        touch(button, MotionEvent.ACTION_MOVE, 70, 600);
        touch(button, MotionEvent.ACTION_UP, 70, 2000);
        assertEquals("[takePictures null, recordStart null, recordZoom {\"zoom\":30}, recordEnd {\"time\":1500}]",
                names(js.newEvents()));
    }

    @Test
    public void conversationViewsShowTheKitsScreensInTheFrameContainer() {
        js.render("ConversationListView", "{}");
        // The list fragment's view sits directly in frameContainer, while the conversation
        // fragment's view sits one container deeper.
        assertSame(activity.frameContainer, find(ConversationListFragment.class).getView().getParent());

        js.render("ConversationView", "{\"targetId\":\"1001\",\"title\":\"Bob\"}");
        ConversationFragment fragment = find(ConversationFragment.class);
        assertEquals("1001", fragment.getTargetId());
        assertSame(activity.frameContainer, ((View) fragment.getView().getParent()).getParent());
        // the input bar's gift toggle shows the gift panel from below
        fragment.getView().findViewById(R.id.rc_gift_toggle).performClick();
        // Lets the posted dialog transaction run before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The gift panel is a shown DialogFragment tagged BottomDialog whose root's first child is
        // a GiftView.
        DialogFragment bottom = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        assertTrue(bottom.getDialog().isShowing());
        assertTrue(((ViewGroup) bottom.getView()).getChildAt(0) instanceof GiftView);
        // Clears earlier events, so only the settings click's event is compared.
        js.newEvents();
        fragment.getView().findViewById(R.id.rc_settings).performClick();
        assertEquals("[goToSettings null]", names(js.newEvents()));

        // Dropping each view removes its fragment, and the container ends empty.
        js.drop("ConversationView");
        assertNull(find(ConversationFragment.class));
        js.drop("ConversationListView");
        assertNull(find(ConversationListFragment.class));
        assertEquals(0, activity.frameContainer.getChildCount());
    }

    /**
     * Time of the last ACTION_DOWN. Each following touch uses it as the event's down time and as
     * the base for at.
     */
    private long pressedAt;

    /** Sends one touch event at y, the given milliseconds after the press began, running what was due by then. */
    private void touch(View view, int action, float y, long at) {
        if (action == MotionEvent.ACTION_DOWN) {
            pressedAt = SystemClock.uptimeMillis();
        } else {
            // Moves the main looper's clock forward to pressedAt + at, running tasks that fall due
            // on the way; a move at 600 advances about 600 ms past the press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressedAt + at - SystemClock.uptimeMillis()));
        }
        // The arguments are down time, event time, action, x = 10, y and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(pressedAt, SystemClock.uptimeMillis(), action, 10, y, 0));
        // Runs what handling the event posted, so events it sends are in place before the next
        // touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String names(List<ReactContext.JSCall> calls) {
        List<String> names = new ArrayList<>();
        for (ReactContext.JSCall call : calls) {
            // events of the views under test only
            if (String.valueOf(call.args[0]).matches("take.*|record.*|goToSettings")) {
                names.add(call.args[0] + " " + JsSide.json(call.args[1]));
            }
        }
        return names.toString();
    }

    /**
     * Returns the first fragment of the given type in the support fragment manager, or null if
     * there is none.
     */
    private <T> T find(Class<T> type) {
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
