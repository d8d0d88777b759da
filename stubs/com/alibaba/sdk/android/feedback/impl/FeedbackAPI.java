// Stand-in for Ali's feedback SDK entry point (com.alibaba.sdk.android.feedback.impl.FeedbackAPI). The
// SDK is not served here. init keeps the application; openFeedbackActivity opens the feedback screen
// (FeedbackActivity), which in the real SDK shows the feedback page served by Ali. Nothing is sent.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class FeedbackAPI {
    private static Application application;

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
        Log.d("FeedbackAPI", "init");
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            Log.w("FeedbackAPI", "openFeedbackActivity before init");
            return;
        }
        Intent intent = new Intent(application, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
