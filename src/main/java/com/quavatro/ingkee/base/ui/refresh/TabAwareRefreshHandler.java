/*
 * Refresh gate for a PtrFrameLayout: a pull may start only when the given view's top sits at or
 * below the status bar plus a 48 dp tab bar on screen. The library's default check must also find
 * that the content can be pulled down. Subclasses supply the remaining PtrHandler callback.
 */
package com.quavatro.ingkee.base.ui.refresh;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.quavatro.ingkee.base.ui.display.DensityUtils;
import com.quavatro.ingkee.base.ui.statusbar.StatusBarUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class TabAwareRefreshHandler implements PtrHandler {
    private static final String LOG_TAG = TabAwareRefreshHandler.class.getSimpleName();

    private Context context;
    private View view;

    public TabAwareRefreshHandler(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this.context);
        int[] location = new int[2];
        this.view.getLocationOnScreen(location);
        int locationY = location[1];
        int tabHeight = DensityUtils.dip2px(this.context, 48.0F);
        Log.d(LOG_TAG, "checkCanDoRefresh() locationY=" + locationY + " statusBarHeight=" + statusBarHeight + " tabHeight=" + tabHeight);
        // no refresh while the view is scrolled up under the status bar and tab bar
        if (locationY < statusBarHeight + tabHeight) {
            // With a status bar of 72 px and a tab height of 144 px the bound is 216, so a view
            // top at 200 blocks the refresh.
            return false;
        }
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
