/*
 * Drives the app from its launcher activity through a script of steps and logs what each step
 * caused. A list of ActivityControllers stands for the back stack. follow() turns each activity
 * start into a pushed controller and each finish into a pop that restarts the caller and delivers
 * its result. Implicit starts for a result that nothing in the app resolves are parked in
 * unanswered until a grant, deny or camera step answers them. settle() runs the main looper
 * between steps; report() prints only what is new since the last report, then the view tree and a
 * screenshot.
 */
package cn.quavatro.carat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.common.manager.UserManager;
import cn.quavatro.carat.common.push.GTMessageReceiverService;
import cn.quavatro.carat.reactnative.ReactNativeActivity;

import carat.backend.BackendServer;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import io.rong.imlib.RongCloudServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs Carat under Robolectric the way Android would: the application (as
 * TestCaratApplication, with the backend stand-in on loopback), then the activity of the manifest's
 * MAIN/LAUNCHER filter. After each step of -Dcarat.args (README lists them: what the user, the
 * device, the IM cloud, GeTui and JS do) it prints what followed and the screen, and writes
 * target/carat-start-N.png. Not a test: run it with -Dtest=CaratStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaratStart.DeviceGeocoder.class)
public class CaratStart {

    /** The device's geocoder: no geocoding service is reachable, so it names a place by its coordinates. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Says a geocoder is present, so code that checks isPresent goes on to ask for addresses.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Exactly one address whatever maxResults asks, its first line the coordinates to five
            // decimals with a dot whatever the locale: 31.2304, 121.4737 gives "31.23040,
            // 121.47370".
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /**
     * Kept in step with requests: push adds to both and a finish removes the last of both, so
     * index i of each describes the same activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The dialog of the last report, so a dialog is announced only when it changes.
     */
    private Dialog lastDialog;
    /**
     * Toasts, log lines and broadcasts already printed; report prints from these indexes on and
     * advances them.
     */
    private int toastsSeen;
    private int logsSeen;
    private int broadcastsSeen;
    /**
     * Keyed by identity, so report announces each Notification object once however often it is
     * listed.
     */
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    /**
     * Counts pushes, giving each its task id, message id and service start id.
     */
    private int pushes;
    /**
     * Bound to jsActivity and rebuilt by js() when another React Native activity is on top.
     */
    private JsSide js;
    private Activity jsActivity;
    /** Implicit requests for a result that no activity of the app answers (permissions, camera): the asker and the request. */
    private final List<Object[]> unanswered = new ArrayList<>();
    /**
     * JS callbacks not yet invoked when their call returned; report prints and drops each once it
     * fires.
     */
    private final List<JsSide.RecordingCallback> waiting = new ArrayList<>();
    /** For each activity of the stack, the request it was started for, or null. */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /**
     * Number of the next screenshot file.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        TestMedia.addImage(app, "Camera", Color.rgb(0xE5, 0x73, 0x73), 640, 480);
        TestMedia.addImage(app, "Screenshots", Color.rgb(0x64, 0xB5, 0xF6), 480, 640);
        TestMedia.addVideoFile(app, "Camera", 10000, Color.rgb(0x81, 0xC7, 0x84), 320, 240);
        TestMedia.addVideoFile(app, "Camera", 2000, Color.rgb(0xFF, 0xB7, 0x4D), 320, 240);
        System.out.println("application " + app.getClass().getName() + ", backend " + ChannelConfig.SERVER_URL);

        // Resolves the launcher the way the home screen does, with MAIN and LAUNCHER limited to
        // this package; the class is then set explicitly, since push loads it from the component.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        System.out.println("launcher " + launcher.activityInfo.name);
        // The first activity has no request, so its requests entry is null.
        push(main, null);
        settle();
        report("start");

        // Without steps the run ends after the start report.
        String args = System.getProperty("carat.args", "").trim();
        if (args.isEmpty()) {
            return;
        }
        // Steps are split on semicolons, so a step's text cannot hold one: "press btn 800; back"
        // is two steps.
        for (String step : args.split(";")) {
            // "${files}" stands for the app's external files dir, where the gallery's files are
            step = step.trim().replace("${files}", app.getExternalFilesDir(null).getAbsolutePath());
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("\n>>> " + step);
            // head is the text before the first space and rest what follows: "press btn 800 40"
            // gives head "press" and rest "btn 800 40".
            int space = step.indexOf(' ');
            String head = space < 0 ? step : step.substring(0, space);
            String rest = space < 0 ? "" : step.substring(space + 1).trim();
            if (step.equals("back")) {
                if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    top().onBackPressed();
                }
            } else if (step.equals("grant") || step.equals("deny")) {
                answerPermissions(step.equals("grant"));
            } else if (step.equals("camera")) {
                camera();
            } else if (step.equals("offline")) {
                RongCloudServer.dropConnection();
                System.out.println("IM connection dropped");
            } else if (step.equals("notification")) {
                tapNotification();
            } else if (step.startsWith("location=")) {
                location(step.substring("location=".length()));
            } else if (step.matches("\\w+=.*")) {
                head = step.substring(0, step.indexOf('='));
                type(head, step.substring(head.length() + 1));
            } else if (head.equals("press")) {
                press(rest.split("\\s+"));
            } else if (head.equals("im")) {
                im(rest.split("\\s+", 4));
            } else if (head.equals("push")) {
                getuiPush(rest);
            } else if (head.equals("render") || head.equals("drop")) {
                view(head, rest);
            } else if (step.startsWith("\"") && step.endsWith("\"")) {
                clickText(step.substring(1, step.length() - 1));
            } else if (head.contains(".")) {
                callReact(head, space < 0 ? "[]" : rest);
            } else {
                // Anything else is a view id name, ID#N allowed.
                View view = find(head);
                if (view == null) {
                    System.out.println("no view " + head);
                } else {
                    click(view);
                }
            }
            // Every step, even one that only printed a complaint, is followed by a settle and a
            // report.
            settle();
            report(head);
        }
    }

    /** The JS side of the React Native screen on top, or null (with a word) when it is not on top. */
    private JsSide js() {
        Activity top = top();
        if (!(top instanceof ReactNativeActivity)) {
            System.out.println("React Native is not up (top is " + top.getClass().getSimpleName() + ")");
            return null;
        }
        // Rebuilt whenever the top React Native activity changes, so calls never reach one that is
        // no longer on top.
        if (jsActivity != top) {
            jsActivity = top;
            js = new JsSide((ReactNativeActivity) top);
        }
        return js;
    }

    private void callReact(String target, String json) {
        if (js() == null) {
            return;
        }
        JsSide.Result result = js.call(target, json);
        System.out.print(result);
        // Callbacks not invoked during the call wait in waiting, for report to print when they
        // fire.
        for (JsSide.RecordingCallback callback : result.callbacks) {
            if (!callback.invoked()) {
                waiting.add(callback);
            }
        }
    }

    /** "render NAME {props}" and "drop NAME": JS renders or drops a native view through the app's view managers. */
    private void view(String verb, String rest) {
        if (js() == null) {
            return;
        }
        // Name and props split at the first whitespace run, so props JSON may hold spaces; props
        // default to {}.
        String[] nameAndProps = rest.split("\\s+", 2);
        System.out.println("JS " + verb + "s " + rest);
        if (verb.equals("render")) {
            js.render(nameAndProps[0], nameAndProps.length > 1 ? nameAndProps[1] : "{}");
        } else {
            js.drop(nameAndProps[0]);
        }
    }

    /** Answers the newest unanswered permission request as the user does in Android's dialog. */
    private void answerPermissions(boolean grant) {
        // The action of the intent Activity.requestPermissions starts for a result.
        Object[] pending = unanswered("android.content.pm.action.REQUEST_PERMISSIONS");
        if (pending == null) {
            System.out.println("no permission request is pending");
            return;
        }
        Activity asker = (Activity) pending[0];
        ShadowActivity.IntentForResult request = (ShadowActivity.IntentForResult) pending[1];
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Each permission in the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Recorded on the application too, so later permission checks agree with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        System.out.println((grant ? "granted " : "denied ") + Arrays.toString(names) + " to " + asker.getClass().getSimpleName());
        // the permission controller's answer, which the activity hands to onRequestPermissionsResult
        shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * The camera app answers the newest unanswered image capture. The app's capture intent names no
     * output, so the picture comes back as the small "data" bitmap, as Android's camera apps do.
     */
    private void camera() {
        Object[] pending = unanswered(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pending == null) {
            System.out.println("no image capture is pending");
            return;
        }
        // A plain-coloured bitmap, the same every time.
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.rgb(0x4D, 0xB6, 0xAC));
        System.out.println("camera took a 320x240 picture for " + pending[0].getClass().getSimpleName());
        shadowOf((Activity) pending[0]).receiveResult(((ShadowActivity.IntentForResult) pending[1]).intent,
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /**
     * Searches from the newest request back and removes the first with that action, returning
     * {activity, IntentForResult}; null when none matches, so each request is answered at most
     * once.
     */
    private Object[] unanswered(String action) {
        for (int i = unanswered.size() - 1; i >= 0; i--) {
            if (action.equals(((ShadowActivity.IntentForResult) unanswered.get(i)[1]).intent.getAction())) {
                return unanswered.remove(i);
            }
        }
        return null;
    }

    /** Gives the device a last known GPS fix at "LAT,LON". */
    private void location(String latLon) {
        // Needs both numbers, with spaces around them allowed: "31.23, 121.47".
        String[] parts = latLon.split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(parts[0].trim()));
        fix.setLongitude(Double.parseDouble(parts[1].trim()));
        fix.setAccuracy(10);
        // Stamped with the current wall time, so the fix reads as fresh.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        System.out.println("GPS fix " + fix.getLatitude() + "," + fix.getLongitude());
    }

    /**
     * "ID MS [DY]" (ID may also name the view manager of a view JS rendered): touches the view's
     * centre, holds MS milliseconds of main-looper time, moves DY pixels up, lifts. The touches go
     * to the view's window, which hands them down as Android does.
     */
    private void press(String[] args) {
        View view = find(args[0]);
        // Falls back to views JS rendered, looked up by view manager name, when no id matches.
        if (view == null && js != null) {
            view = js.rendered(args[0]);
        }
        if (view == null || args.length < 2) {
            System.out.println("press ID MS [DY]: no view " + args[0]);
            return;
        }
        long hold = Long.parseLong(args[1]);
        float up = args.length > 2 ? Float.parseFloat(args[2]) : 0;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates: a 200x80 view at (40,300) is pressed at
        // (140,340).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Events go to the root view, so the hierarchy's own dispatch and interception pick the
        // receiver.
        View window = view.getRootView();
        System.out.println("press " + describe(view) + " for " + hold + " ms" + (up != 0 ? ", moving " + up + " px up" : ""));
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper's clock by the hold while the finger is down, so delayed work
        // posted on ACTION_DOWN, such as a long press, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        if (up != 0) {
            // Move and lift keep the down time and use y minus DY, so a positive DY drags up: y
            // 340 with DY 120 lifts at 220.
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - up, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - up, 0));
    }

    /** "TYPE FROM CLASS {json}": the IM cloud delivers a message from FROM to the logged-in user. */
    @SuppressWarnings("unchecked")
    private void im(String[] args) throws Exception {
        Conversation.ConversationType type = null;
        // The last type whose name equals args[0] ignoring case wins; none leaves type null.
        for (Conversation.ConversationType each : Conversation.ConversationType.values()) {
            type = each.getName().equalsIgnoreCase(args[0]) ? each : type;
        }
        // the registered content classes, by their tags
        Field registry = RongIMClient.class.getDeclaredField("messageTypes");
        registry.setAccessible(true);
        Class<? extends MessageContent> contentClass = null;
        // Picks the registered class whose simple name is args[2]; with fewer than four args none
        // is picked, so the check below rejects the step.
        for (Class<? extends MessageContent> each
                : ((Map<String, Class<? extends MessageContent>>) registry.get(RongIMClient.getInstance())).values()) {
            contentClass = args.length == 4 && each.getSimpleName().equals(args[2]) ? each : contentClass;
        }
        String to = UserManager.getInstance().getUid();
        if (type == null || contentClass == null || to == null) {
            System.out.println("im TYPE FROM CLASS {json}: needs a conversation type, a registered message type and a logged-in user");
            return;
        }
        // Needs a public byte[] constructor in the content class; it gets the JSON's UTF-8 bytes.
        MessageContent content = contentClass.getConstructor(byte[].class).newInstance(args[3].getBytes(StandardCharsets.UTF_8));
        System.out.println("IM cloud delivers " + args[2] + " " + args[3] + " from " + args[1] + " to " + to);
        RongCloudServer.deliver(to, type, args[1], args[1], content);
    }

    /** GeTui hands a transmit message with that payload to the app's GTMessageReceiverService. */
    private void getuiPush(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // The first push uses "task1" and "msg1" and start id 1, the next "task2", and so on.
        pushes++;
        Intent intent = new Intent(app, GTMessageReceiverService.class).putExtra(GTIntentService.EXTRA_TRANSMIT,
                new GTTransmitMessage("task" + pushes, "msg" + pushes, payload.getBytes(StandardCharsets.UTF_8)));
        System.out.println("GeTui transmits " + payload);
        // A new service instance is created and sent the command for each push.
        Robolectric.buildService(GTMessageReceiverService.class, intent).create().startCommand(0, pushes);
    }

    /** Taps the newest notification in the shade: its content intent is sent, and an auto-cancel one goes. */
    private void tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            // The latest post time wins, and >= lets a later-listed one win a tie.
            newest = newest == null || posted.getPostTime() >= newest.getPostTime() ? posted : newest;
        }
        if (newest == null || newest.getNotification().contentIntent == null) {
            System.out.println("no notification to tap");
            return;
        }
        Notification notification = newest.getNotification();
        System.out.println("tap notification \"" + shadowOf(notification).getContentTitle() + "\"");
        // Sent as the shade would send it; the settle after the step picks up what it starts.
        notification.contentIntent.send();
        // Only an auto-cancel notification is removed, by the tag and id it was posted with.
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(newest.getTag(), newest.getId());
        }
    }

    /** Types text into the EditText of that id, key by key; "${code:PHONE}" is the code last texted to PHONE. */
    private void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            System.out.println("no text field with id " + idName);
            return;
        }
        // Every placeholder takes the code the backend last recorded for the first placeholder's
        // phone.
        Matcher code = Pattern.compile("\\$\\{code:(\\w+)}").matcher(text);
        text = code.find() ? code.replaceAll(String.valueOf(BackendServer.get().lastCode(code.group(1)))) : text;
        System.out.println("type \"" + text + "\" into " + describe(view));
        EditText field = (EditText) view;
        // One append per character, so text watchers see each key as typing, not one paste.
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    /** The view of that id name, "ID#N" the Nth in screen order: in the showing dialog first, else in the top activity. */
    private View find(String idName) {
        int hash = idName.indexOf('#');
        // N counts from 1: "item#2" is the second shown view with id item; an N outside the
        // matches gives null.
        int nth = hash < 0 ? 1 : Integer.parseInt(idName.substring(hash + 1));
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(
                hash < 0 ? idName : idName.substring(0, hash), "id", RuntimeEnvironment.getApplication().getPackageName());
        // getIdentifier gives 0 for an unknown name; that case returns empty rather than searching
        // for views with id 0.
        List<View> found = id == 0 ? new ArrayList<View>() : shown(id, null);
        return nth >= 1 && nth <= found.size() ? found.get(nth - 1) : null;
    }

    /** The shown views of that id, or else with that text, in screen order: in the showing dialog, else in the top activity. */
    private List<View> shown(int id, String text) {
        List<View> found = new ArrayList<>();
        // The dialog is searched first; the activity only when the dialog has no match, so a view
        // behind it can still be found.
        if (dialog() != null) {
            collect(dialog().getWindow().getDecorView(), id, text, found);
        }
        if (found.isEmpty()) {
            collect(top().getWindow().getDecorView(), id, text, found);
        }
        return found;
    }

    private static void collect(View view, int id, String text, List<View> out) {
        // A view that is not visible is skipped with its whole subtree; matches come depth-first,
        // parent before children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Null text means match by id; otherwise by a TextView's exact whole text.
        if (text == null ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, out);
            }
        }
    }

    /** Clicks the first shown view with that text. */
    private void clickText(String text) {
        // Id 0 with text set makes shown() match by text only.
        List<View> found = shown(0, text);
        if (found.isEmpty()) {
            System.out.println("no view shows \"" + text + "\"");
        } else {
            click(found.get(0));
        }
    }

    /** Clicks as a finger does: the innermost clickable view takes the tap, else a list cell's list. */
    private void click(View view) {
        System.out.println("click " + describe(view));
        View item = view;
        ViewParent parent = view.getParent();
        // Walks up to the first clickable ancestor, stopping under an AdapterView, whose rows take
        // their clicks through the list.
        while (!item.isClickable() && parent instanceof View && !(parent instanceof AdapterView)) {
            item = (View) parent;
            parent = parent.getParent();
        }
        if (item.isClickable()) {
            item.performClick();
        } else if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            // Neither found: the original view gets performClick anyway.
            view.performClick();
        }
    }

    /** The showing dialog of the top activity, or null. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is considered; it counts while showing and owned by the top
        // activity or by none.
        return dialog != null && dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top())
                ? dialog : null;
    }

    private Activity top() {
        // Never empty once start has pushed the launcher, since a finish pops only while more than
        // one activity is stacked.
        return stack.get(stack.size() - 1).get();
    }

    private void push(Intent intent, ShadowActivity.IntentForResult request) throws ClassNotFoundException {
        // Added first, keeping requests index-aligned with stack.
        requests.add(request);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The platform's start order: the caller pauses, setup() creates, starts and resumes the
        // new activity, and only then is the caller stopped.
        ActivityController<? extends Activity> behind = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (behind != null) {
            behind.pause();
            Idle.markPaused(behind.get(), true);
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (behind != null) {
            behind.stop();
        }
    }

    /** Runs the main looper while background work (HTTP to the stand-in, scans) lands, and follows activity starts and finishes. */
    private void settle() throws Exception {
        // Each round idles the looper, sleeps 25 ms of real time for background threads to post
        // back, then moves the looper 10 ms, 400 ms over forty rounds, plus 300 ms after; follow()
        // handles at most one start or finish a round, so chained starts take several rounds.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            follow();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        follow();
    }

    private void follow() throws ClassNotFoundException {
        Activity top = top();
        ShadowActivity shadow = shadowOf(top);
        Intent started = shadow.getNextStartedActivity();
        // An implicit start is resolved in the package manager; a match is made explicit so push
        // can load its class, anything else stays implicit.
        ResolveInfo resolved = started == null || started.getComponent() != null ? null
                : top.getPackageManager().resolveActivity(started, 0);
        if (resolved != null) {
            started.setClassName(top, resolved.activityInfo.name);
        }
        if (started != null && started.getComponent() != null) {
            System.out.println("started activity " + started.getComponent().getShortClassName() + extras(started));
            ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
            // Counts as for-result only when the next for-result record is the same intent by
            // filterEquals.
            if (request != null && request.intent.filterEquals(started)) {
                shadow.getNextStartedActivityForResult();
            } else {
                request = null;
            }
            // A negative request code is a plain start that expects no result, so it stacks with a
            // null request.
            push(started, request != null && request.requestCode >= 0 ? request : null);
            // Returns after a push, so a finish is looked for on a later call, against the new
            // top.
            return;
        }
        if (started != null) {
            System.out.println("started intent " + started);
            ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
            // Only implicit for-result starts that nothing resolves are kept for grant, deny or
            // camera; other unhandled intents are only printed.
            if (request != null && request.intent.filterEquals(started)) {
                unanswered.add(new Object[]{top, shadow.getNextStartedActivityForResult()});
            }
        }
        // The bottom activity is never popped, so a finishing launcher stays on the stack.
        if (top.isFinishing() && stack.size() > 1) {
            Intent data = shadow.getResultIntent();
            int code = shadow.getResultCode();
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            System.out.println("finished " + top.getClass().getSimpleName() + ", result " + code + extras(data));
            // Pops in the platform's order: the finished activity pauses, the caller restarts and
            // gets the result before resuming, then the finished one is stopped and destroyed.
            done.pause();
            Idle.markPaused(top, true);
            ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
            caller.restart();
            // The request that started the popped activity; null for a plain start, which delivers
            // no result.
            ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
            if (request != null) {
                shadowOf(caller.get()).receiveResult(request.intent, code, data);
            }
            caller.resume();
            Idle.markPaused(caller.get(), false);
            done.stop().destroy();
        }
    }

    /**
     * Extras as " { key=value ... }", or "" when there are none, for log lines.
     */
    private static String extras(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (String key : intent.getExtras().keySet()) {
            sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return sb.append(" }").toString();
    }

    private void report(String step) throws Exception {
        Activity top = top();
        System.out.println("top activity " + top.getClass().getName());
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Starts at the last printed index, so each toast, log line and broadcast appears once
        // across reports.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            StringBuilder text = new StringBuilder();
            // Text from every TextView of the toast's view; a toast without a view prints empty
            // quotes.
            if (toast.getView() != null) {
                collectText(toast.getView(), text);
            }
            System.out.println("toast \"" + text.toString().trim() + "\"");
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            if (!"LifecycleMonitor".equals(logs.get(logsSeen).tag)) {
                System.out.println("log " + logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg);
            }
        }
        for (int i = 0; i < waiting.size(); i++) {
            if (waiting.get(i).invoked()) {
                System.out.println(waiting.get(i).label + " <- " + JsSide.json(waiting.get(i).args()));
                // i-- after the removal keeps the next callback from being skipped.
                waiting.remove(i--);
            }
        }
        if (top instanceof ReactNativeActivity) {
            // Binds js to a React Native activity that came on top during this step, so its events
            // are read from it.
            js();
        }
        // js stays set after React Native leaves the top, so its events are still drained.
        if (js != null) {
            for (Object event : js.newEvents()) {
                System.out.println("event to JS " + event);
            }
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            System.out.println("broadcast " + broadcasts.get(broadcastsSeen) + extras(broadcasts.get(broadcastsSeen)));
        }
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsSeen.add(notification)) {
                System.out.println("notification \"" + shadowOf(notification).getContentTitle() + "\": "
                        + shadowOf(notification).getContentText());
            }
        }
        Dialog dialog = dialog();
        boolean dialogShowing = dialog != null;
        // Announced only when it differs from the last report's dialog; lastDialog is cleared once
        // none shows.
        if (dialogShowing && dialog != lastDialog) {
            System.out.println("dialog " + dialog.getClass().getName());
        }
        lastDialog = dialogShowing ? dialog : null;
        System.out.println("screen:");
        printTree(top.getWindow().getDecorView(), "  ");
        if (dialogShowing) {
            System.out.println("dialog screen:");
            printTree(dialog.getWindow().getDecorView(), "  ");
        }
        screenshot(top, dialogShowing ? dialog : null);
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static String describe(View view) {
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // The id's entry name when resources know it, else the number, since
            // getResourceEntryName throws for ids it cannot name.
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        return sb.toString();
    }

    private static void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with neither an id nor a TextView type are not printed and do not indent their
        // children: a bare FrameLayout's children print at its own level.
        boolean plain = view.getId() == View.NO_ID && !(view instanceof TextView);
        if (!plain) {
            System.out.println(indent + describe(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), plain ? indent : indent + "  ");
            }
        }
    }

    private void screenshot(Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, as createBitmap rejects zero sizes, for a decor not yet laid out.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            // A translucent black wash over the activity before the dialog is drawn on it, as a
            // dim behind a dialog does.
            canvas.drawColor(0x66000000);
            int gravity = dialog.getWindow().getAttributes().gravity;
            // Centred across; vertically by the window's gravity, BOTTOM at the lower edge, TOP at
            // 0, else centred: a 600-high BottomDialog decor on a 1920-high screen is drawn from
            // y=1320.
            int left = (width - decor.getWidth()) / 2;
            int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height - decor.getHeight()
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (height - decor.getHeight()) / 2;
            canvas.save();
            canvas.translate(left, top);
            decor.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target");
        dir.mkdirs();
        // Numbered from 0: the start report writes carat-start-0.png, and each step that reaches
        // report the next number.
        File file = new File(dir, "carat-start-" + (shot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}
