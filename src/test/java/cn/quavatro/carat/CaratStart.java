package cn.quavatro.carat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavatro.carat.common.channel.ChannelConfig;
import cn.quavatro.carat.reactnative.ReactNativeActivity;

import carat.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs Carat under Robolectric the way Android would. The application starts (as
 * TestCaratApplication, with the backend stand-in on loopback), then the activity of the
 * manifest's MAIN/LAUNCHER filter. It prints the screen (each view's class, id name and text) and
 * writes a screenshot to target/carat-start-N.png after each step.
 *
 * Steps come from -Dcarat.args, separated by ';': an id name clicks that view (in the showing
 * dialog first, else in the top activity); "id=text" types text into that field; "back" presses back; "Module.method [json args]" calls a React Native
 * method through JsSide once ReactNativeActivity is up. After each step it prints the new top
 * activity, finished activities and their results, dialogs, toasts, events sent to JS and
 * callback arguments and the app's log lines. Not a test: run it with -Dtest=CaratStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaratStart {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Dialog lastDialog;
    private int toastsSeen;
    private int logsSeen;
    private JsSide js;
    private final List<JsSide.RecordingCallback> waiting = new ArrayList<>();
    /** For each activity of the stack, the request it was started for, or null. */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        TestMedia.addImage(app, "Camera", Color.rgb(0xE5, 0x73, 0x73), 640, 480);
        TestMedia.addImage(app, "Screenshots", Color.rgb(0x64, 0xB5, 0xF6), 480, 640);
        System.out.println("application " + app.getClass().getName() + ", backend " + ChannelConfig.SERVER_URL);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        System.out.println("launcher " + launcher.activityInfo.name);
        push(main, null);
        settle();
        report("start");

        String args = System.getProperty("carat.args", "").trim();
        if (args.isEmpty()) {
            return;
        }
        for (String step : args.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("\n>>> " + step);
            int space = step.indexOf(' ');
            String head = space < 0 ? step : step.substring(0, space);
            if (step.equals("back")) {
                top().onBackPressed();
            } else if (step.matches("\\w+=.*")) {
                head = step.substring(0, step.indexOf('='));
                type(head, step.substring(head.length() + 1));
            } else if (head.contains(".")) {
                callReact(head, space < 0 ? "[]" : step.substring(space + 1));
            } else {
                click(head);
            }
            settle();
            report(head);
        }
    }

    private void callReact(String target, String json) {
        Activity top = top();
        if (!(top instanceof ReactNativeActivity)) {
            System.out.println("React Native is not up (top is " + top.getClass().getSimpleName() + ")");
            return;
        }
        if (js == null) {
            js = new JsSide((ReactNativeActivity) top);
            js.newEvents();
        }
        JsSide.Result result = js.call(target, json);
        System.out.print(result);
        for (JsSide.RecordingCallback callback : result.callbacks) {
            if (!callback.invoked()) {
                waiting.add(callback);
            }
        }
    }

    /** Types text into the EditText of that id, key by key; "${code:PHONE}" is the code last texted to PHONE. */
    private void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            System.out.println("no text field with id " + idName);
            return;
        }
        Matcher code = Pattern.compile("\\$\\{code:(\\w+)}").matcher(text);
        text = code.find() ? code.replaceAll(String.valueOf(BackendServer.get().lastCode(code.group(1)))) : text;
        System.out.println("type \"" + text + "\" into " + describe(view));
        EditText field = (EditText) view;
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (id != 0 && dialog != null && dialog.isShowing()
                && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top())) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (id != 0 && view == null) {
            view = top().getWindow().getDecorView().findViewById(id);
        }
        return view;
    }

    private void click(String idName) {
        View view = find(idName);
        if (view == null) {
            System.out.println("no view with id " + idName);
            return;
        }
        System.out.println("click " + describe(view));
        // a list or grid cell without a listener of its own is clicked as its AdapterView's item
        View item = view;
        ViewParent parent = view.getParent();
        while (!view.hasOnClickListeners() && parent instanceof View && !(parent instanceof AdapterView)) {
            item = (View) parent;
            parent = parent.getParent();
        }
        if (!view.hasOnClickListeners() && parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void push(Intent intent, ShadowActivity.IntentForResult request) throws ClassNotFoundException {
        requests.add(request);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs the main looper while background work (HTTP to the stand-in, scans) lands, and follows activity starts and finishes. */
    private void settle() throws Exception {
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
        ResolveInfo resolved = started == null || started.getComponent() != null ? null
                : top.getPackageManager().resolveActivity(started, 0);
        if (resolved != null) {
            started.setClassName(top, resolved.activityInfo.name);
        }
        if (started != null && started.getComponent() != null) {
            System.out.println("started activity " + started.getComponent().getShortClassName() + extras(started));
            ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
            if (request != null && request.intent.filterEquals(started)) {
                shadow.getNextStartedActivityForResult();
            } else {
                request = null;
            }
            push(started, request != null && request.requestCode >= 0 ? request : null);
            return;
        }
        if (started != null) {
            System.out.println("started intent " + started);
        }
        if (top.isFinishing() && stack.size() > 1) {
            Intent data = shadow.getResultIntent();
            int code = shadow.getResultCode();
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            System.out.println("finished " + top.getClass().getSimpleName() + ", result " + code + extras(data));
            done.pause().stop().destroy();
            Activity caller = top();
            ShadowActivity.IntentForResult request = requests.remove(requests.size() - 1);
            if (request != null) {
                shadowOf(caller).receiveResult(request.intent, code, data);
            }
        }
    }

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
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            StringBuilder text = new StringBuilder();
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
                waiting.remove(i--);
            }
        }
        if (js != null && top instanceof ReactNativeActivity) {
            for (Object event : js.newEvents()) {
                System.out.println("event to JS " + event);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShowing = dialog != null && dialog.isShowing()
                && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top);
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
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            int gravity = dialog.getWindow().getAttributes().gravity;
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
        File file = new File(dir, "carat-start-" + (shot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}
