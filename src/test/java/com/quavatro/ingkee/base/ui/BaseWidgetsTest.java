/*
 * Drives the base widgets as a screen would and checks what the user sees. TextBanner subclasses
 * BaseBannerView with text pages to test swiping and the timed stepping that follows.
 * CodeBuiltView checks that a view whose getLayoutId returns -1 still runs initView when built
 * from attributes. The pull-to-refresh header and the countdown text view are checked across their
 * timed states. Time moves only through ShadowLooper; endScroll finishes pager scrolls, and
 * shownText reads which page lines up with the pager's scroll position.
 */
package com.quavatro.ingkee.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.ingkee.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.ingkee.base.ui.banner.BaseBannerView;
import com.quavatro.ingkee.base.ui.refresh.InkePullRefreshHeaderView;
import com.quavatro.ingkee.base.ui.refresh.InkePullToRefresh;
import com.quavatro.ingkee.base.ui.view.CustomBaseViewRelative;
import com.quavatro.ingkee.base.ui.view.InkeCountDownTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's widgets driven as their callers drive them. */
@RunWith(RobolectricTestRunner.class)
public class BaseWidgetsTest {

    /** A banner of text pages, as a screen subclasses BaseBannerView. */
    static class TextBanner extends BaseBannerView<String> {
        TextBanner(Activity activity) {
            super(activity);
        }

        @Override
        protected int getLayoutId() {
            // This layout must hold the view_pager and gallery_indicator views the test looks up.
            return R.layout.inke_banner_view;
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        protected int getReallyHeight() {
            // The banner's height, 200, matches the height given to its pager adapter.
            return 200;
        }

        @Override
        protected BannerBasePagerAdapter<String> createAdapter() {
            return new BannerBasePagerAdapter<String>(480, 200) {
                @Override
                protected PageHolder<String> createHolder() {
                    return new PageHolder<String>(LayoutInflater.from(getContext()), 0, 0) {
                        TextView text;

                        @Override
                        protected void initViews(View view) {
                            // Each page is the toast layout, and its toast_text view shows the
                            // page's string.
                            text = (TextView) view.findViewById(R.id.toast_text);
                        }

                        @Override
                        public void bindData(String entity, int position) {
                            text.setText(entity);
                        }

                        @Override
                        protected int getLayoutId() {
                            return R.layout.toast;
                        }
                    };
                }
            };
        }
    }

    /** Lets the pager's scroll end as a device does: each frame's draw moves it on, until one finds it finished. */
    private static void endScroll(View pager) {
        // Sixty 16 ms frames cover about 960 ms; computeScroll is called by hand after each, and
        // the last idle runs what the scroll's end posted.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        ShadowLooper.idleMainLooper();
    }

    private static String shownText(ViewGroup pager) {
        // The page whose left edge equals scrollX is the one fully in view; while the pager rests
        // between pages, none lines up and null is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.toast_text)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void bannerStepsOnAfterEachScrollEnds() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextBanner banner = new TextBanner(activity);
        activity.setContentView(banner);
        banner.setData(Arrays.asList("a", "b", "c"));
        ShadowLooper.idleMainLooper();

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.findViewById(R.id.view_pager);
        // The pager starts past index 3 while still showing "a", so pager positions do not map
        // one-to-one to the three items.
        int start = pager.getCurrentItem();
        assertTrue(start > 3);
        assertEquals("a", shownText(pager));

        // The user swipes to the next page; when that scroll ends, the loop steps every 5 s.
        long t = SystemClock.uptimeMillis();
        // A swipe from x = 300 to x = 60 within 60 ms moves one page on.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 60, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 60, 50, 0));
        endScroll(pager);
        assertEquals("b", shownText(pager));
        // Each 5 s step shows the next item, and after "c" the banner wraps back to "a".
        for (String next : new String[]{"c", "a"}) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            endScroll(pager);
            assertEquals(next, shownText(pager));
        }

        // With a single item the page indicator is hidden.
        banner.setData(Arrays.asList("only"));
        assertEquals(View.GONE, banner.findViewById(R.id.gallery_indicator).getVisibility());
    }

    /** A view that builds its content in code: no layout to inflate. */
    static class CodeBuiltView extends CustomBaseViewRelative {
        CodeBuiltView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected int getLayoutId() {
            // -1 stands for no layout, so the content comes only from initView: one TextView,
            // giving the child count of 1 asserted below.
            return -1;
        }

        @Override
        protected void initView() {
            addView(new TextView(getContext()));
        }
    }

    @Test
    public void viewInflatedFromXmlWithoutLayoutBuildsItsContent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An empty attribute set still goes through the two-argument constructor used when
        // inflating from XML.
        assertEquals(1, new CodeBuiltView(activity, Robolectric.buildAttributeSet().build()).getChildCount());
    }

    @Test
    public void refreshHeaderAnimatesWhileRefreshingAndRestsAfter() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InkePullToRefresh ptr = new InkePullToRefresh(activity);
        activity.setContentView(ptr);
        InkePullRefreshHeaderView header = (InkePullRefreshHeaderView) ptr.getHeaderView();
        ImageView image = (ImageView) header.findViewById(R.id.header_image);

        // Starting a refresh must start the header image's frame animation.
        ptr.startRefresh();
        assertTrue(ptr.isRefreshing());
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());

        ptr.completeRefresh();
        // A second of looper time lets the completion finish; the header then rests on the
        // refresh_fly_0007 frame.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ptr.isRefreshing());
        assertEquals(R.drawable.refresh_fly_0007, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countDownTicksWhileDisabledAndResetsAtEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InkeCountDownTextView view = new InkeCountDownTextView(activity);
        // The text before any countdown, which the view must show again at the end.
        String idle = view.getText().toString();
        view.setTime(3);
        view.performClick();
        assertFalse(view.isEnabled());

        // One second after the click, a 3-second countdown shows "2s"; three more seconds end it,
        // re-enable the view and restore the first text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2s", view.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(view.isEnabled());
        assertEquals(idle, view.getText().toString());
    }
}
