/*
 * Shows the conversation list full-screen with no title bar. setupWindow runs before
 * setContentView because requestWindowFeature fails once content has been set; the fullscreen flag
 * is applied in the same step.
 */
package cn.quavatro.carat.business.im.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.quavatro.carat.R;

public class ConversationListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();
        setContentView(R.layout.conversationlist);

    }


    public void setupWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }



}
