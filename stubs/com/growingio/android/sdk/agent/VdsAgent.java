// Stand-in for GrowingIO's VdsAgent (com.growingio.android.sdk.agent), the hook its build plugin
// writes into click, location, intent, fragment and toast code. GrowingIO is not served here: this
// one logs what it is handed, sends nothing anywhere, and does the one real thing a hook replaced
// (showToast shows the toast; trackEditTextSilent answers the field's text).
package com.growingio.android.sdk.agent;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

public class VdsAgent {
    private static final String TAG = "VdsAgent";

    public static void onClick(Object listener, View view) {
        Log.d(TAG, "onClick " + listener.getClass().getName() + " " + view);
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick " + listener.getClass().getName() + " position=" + position + " id=" + id);
    }

    public static void onLocationChanged(Object listener, Object location) {
        Log.d(TAG, "onLocationChanged " + listener.getClass().getName() + " " + location);
    }

    public static void onNewIntent(Object activity, Intent intent) {
        Log.d(TAG, "onNewIntent " + activity.getClass().getName() + " " + intent);
    }

    public static void onFragmentResume(Object fragment) {
        Log.d(TAG, "onFragmentResume " + fragment.getClass().getName());
    }

    public static void onFragmentPause(Object fragment) {
        Log.d(TAG, "onFragmentPause " + fragment.getClass().getName());
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        Log.d(TAG, "onFragmentHiddenChanged " + fragment.getClass().getName() + " " + hidden);
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        Log.d(TAG, "setFragmentUserVisibleHint " + fragment.getClass().getName() + " " + isVisibleToUser);
    }

    /** Answers the field's text, as the call it replaced (getText()) did. */
    public static CharSequence trackEditTextSilent(TextView textView) {
        return textView.getText();
    }

    /** Shows the toast, as the call it replaced (show()) did. */
    public static void showToast(Toast toast) {
        Log.d(TAG, "showToast");
        toast.show();
    }
}
