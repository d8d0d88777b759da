/*
 * Builds a toast whose window fills the width, sits at the top and uses a chosen animation, by
 * reaching the toast's internal window LayoutParams through reflection. make creates the builder
 * and its Toast, the fluent setters adjust text, custom view and animation, and show inflates the
 * default content view if none was set, applies window flags and gravity, and displays it. The
 * orientation that decides the flags is read once, when the builder is created.
 */
package com.quavatro.ingkee.base.ui.toast;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.quavatro.ingkee.base.ui.R;

import java.lang.reflect.Field;

public class ToastBuilder {

    private Context context;

    private String text = "";
    private int duration = 0;
    private int animation = android.R.style.Animation_Toast;

    private boolean landscape = false;

    private View view;

    private Toast toast;
    private Object tn;
    private Field paramsField;
    private WindowManager.LayoutParams layoutParams;


    public static final int DURATION_SHORT = 2000;
    public static final int DURATION_LONG = 3500;


    private ToastBuilder(Context context) {
        Context appContext = context.getApplicationContext();
        // Prefers the application context so the builder and its Toast do not hold on to an
        // Activity.
        this.context = (appContext != null ? appContext : context);

        initToast();
    }

    private void initToast() {

        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        tn = new Object();
        toast = new Toast(context);

        // 通过反射取得 Toast 内部窗口的 LayoutParams
        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            tn = tnField.get(toast);
            paramsField = tn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            // When reflection succeeds this is the toast window's own params object, so the
            // assignments below change how the toast is laid out.
            layoutParams = (WindowManager.LayoutParams) paramsField.get(tn);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (layoutParams == null) {
            // Fallback when the fields are missing or inaccessible; this object is not attached to
            // the toast, so the settings below then do not reach it.
            layoutParams = new WindowManager.LayoutParams();
        }

        // set layoutParams
        layoutParams.alpha = 1.0f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.packageName = context.getPackageName();
        layoutParams.windowAnimations = animation;

        try {
            if (isMeizu()) {
                int sdkInt = Build.VERSION.SDK_INT;
            }
        } catch (Exception ignore) {
        }

        // Together with TOP gravity, a zero y offset places the toast at the top edge.
        layoutParams.y = 0;
    }

    private View createContentView() {

        // Uses the text set at this moment; since show builds the view only once, a later setText
        // does not change an already built view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.toast, null);

        TextView textView = (TextView) contentView.findViewById(R.id.toast_text);
        textView.setText(text);
        textView.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setFocusableInTouchMode(false);
        // Opaque white in ARGB.
        textView.setTextColor(0xFFFFFFFF);

        return contentView;
    }

    public void show() {
        if (view == null) {
            view = createContentView();
        }

        // Landscape also lays the window out in full-screen coordinates; both cases keep it
        // non-touchable and non-focusable so touches and key input go to the app underneath.
        if (landscape) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // Converts the gravity to its absolute form for the view's layout direction.
        layoutParams.gravity = GravityCompat.getAbsoluteGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, ViewCompat.getLayoutDirection(view));

        if (toast != null) {
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);

            layoutParams.windowAnimations = animation;

            VdsAgent.showToast(toast);
        }

    }


    public static ToastBuilder make(Context context, String text, int duration) {
        ToastBuilder builder = new ToastBuilder(context);
        builder.setDuration(duration);
        builder.setText(text);
        return builder;
    }

    public static ToastBuilder make(Context context, int textResId, int duration) {
        ToastBuilder builder = new ToastBuilder(context);
        builder.setDuration(duration);
        builder.setText(context.getString(textResId));
        return builder;
    }


    public ToastBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ToastBuilder setAnimation(int animation) {
        this.animation = animation;

        // Also written into the window params right away; show writes it again before displaying.
        layoutParams.windowAnimations = this.animation;

        return this;
    }

    public ToastBuilder setView(View view) {
        this.view = view;
        return this;
    }

    private boolean isMeizu() {
        // All three checks must pass: the manufacturer is compared case-insensitively, device and
        // product by case-sensitive prefix.
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")
                && Build.DEVICE.startsWith("mx")
                && Build.PRODUCT.startsWith("meizu_mx")
                ) {
            return true;
        }
        return false;
    }
}
