// Stand-in for Ali feedback's feedback screen. The real one shows a web page served by Ali, which is
// not reachable here, so this screen only says so.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Feedback: the feedback page is served by Ali and is not available here.");
        setContentView(text);
    }
}
