/*
 * Shows a chat conversation: strips the title bar, pans the window for the keyboard, inflates the
 * conversation layout, then refreshes the unread-message count.
 */
package cn.quavatro.carat.business.im.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.manager.RongCloudHelper;

/**
 * 会话页面
 */
public class ConversationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, because Android rejects feature requests once content is
        // set.
        requestNoTitle();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.conversation);

        RongCloudHelper.refreshUnreadCount();

    }

    public void requestNoTitle() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
