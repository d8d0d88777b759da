/*
 * Header for the pull-to-refresh frame: it inflates a layout holding one image and answers the
 * frame's UI callbacks. When a refresh is prepared it loads the frame animation, stops it if it is
 * running and starts it. When the refresh completes it stops that same instance, kept in the
 * animation field, and shows a still frame.
 */
package com.quavatro.ingkee.base.ui.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.quavatro.ingkee.base.ui.R;
import com.quavatro.ingkee.base.ui.view.CustomBaseViewRelative;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class InkePullRefreshHeaderView extends CustomBaseViewRelative
        implements PtrUIHandler {
    public static final String TAG = "InkeRefreshHeaderView";

    private ImageView headerImage;
    private AnimationDrawable animation;

    public InkePullRefreshHeaderView(Context context) {
        super(context);
    }

    public InkePullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_refresh_header_view;
    }

    @Override
    protected void initView() {
        // Runs from the base constructor after inflation, so headerImage is set before the frame
        // sends any callback.
        headerImage = (ImageView) findViewById(R.id.header_image);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        headerImage.setImageResource(R.drawable.pull_refresh);
        animation = (AnimationDrawable) headerImage.getDrawable();
        if(null != animation && animation.isRunning()){
            animation.stop();
        }
        // AnimationDrawable.start does nothing while the animation runs, so stopping it first
        // makes each prepare begin the animation anew.
        headerImage.setImageDrawable(animation);
        animation.start();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if(null != animation && animation.isRunning()){
            animation.stop();
        }

        // Replacing the drawable leaves a fixed image until the next prepare.
        headerImage.setImageResource(R.drawable.refresh_fly_0007);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator ptrIndicator) {
        // Position changes are only logged; pull distance does not alter the header.
        Log.d(TAG, "isUnderTouch：" + isUnderTouch);

    }
}
