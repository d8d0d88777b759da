package com.quavatro.ingkee.base.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatro.ingkee.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.ingkee.base.ui.banner.BaseBannerView;
import com.quavatro.ingkee.base.ui.refresh.InkePullRefreshHeaderView;
import com.quavatro.ingkee.base.ui.refresh.InkePullToRefresh;
import com.quavatro.ingkee.base.ui.toast.ToastBuilder;
import com.quavatro.ingkee.base.ui.view.InkeCountDownTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 37: the library's widgets driven as their callers drive them. */
@RunWith(RobolectricTestRunner.class)
public class BaseWidgetsTest {

    /** A banner of text pages, as a screen subclasses BaseBannerView. */
    static class TextBanner extends BaseBannerView<String> {
        TextBanner(Activity activity) {
            super(activity);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.inke_banner_view;
        }

        @Override
        public void onItemClick(View view, int position) {
        }

        @Override
        protected int getReallyHeight() {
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

    @Test
    public void bannerStartsOnFirstPageAndAdvancesWithIndicator() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextBanner banner = new TextBanner(activity);
        activity.setContentView(banner);
        banner.setData(Arrays.asList("a", "b", "c"));
        ShadowLooper.idleMainLooper();

        com.quavatro.ingkee.base.ui.view.SlidingIndicator indicator =
                (com.quavatro.ingkee.base.ui.view.SlidingIndicator) banner.findViewById(R.id.gallery_indicator);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.findViewById(R.id.view_pager);
        assertEquals(3, indicator.getCount());
        assertEquals(0, indicator.getSelectedPosition());
        int start = pager.getCurrentItem();
        assertTrue(start > 3);
        assertEquals(0, start % 3);

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(start + 1, pager.getCurrentItem());
        assertEquals(1, indicator.getSelectedPosition());
        boolean found = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            found |= "b".equals(((TextView) pager.getChildAt(i).findViewById(R.id.toast_text)).getText().toString());
        }
        assertTrue(found);

        banner.setData(Arrays.asList("only"));
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void refreshHeaderAnimatesWhileRefreshingAndRestsAfter() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InkePullToRefresh ptr = new InkePullToRefresh(activity);
        activity.setContentView(ptr);
        InkePullRefreshHeaderView header = (InkePullRefreshHeaderView) ptr.getHeaderView();
        ImageView image = (ImageView) header.findViewById(R.id.header_image);

        ptr.startRefresh();
        assertTrue(ptr.isRefreshing());
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());

        ptr.completeRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ptr.isRefreshing());
        assertEquals(R.drawable.refresh_fly_0007, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countDownTicksWhileDisabledAndResetsAtEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InkeCountDownTextView view = new InkeCountDownTextView(activity);
        String idle = view.getText().toString();
        view.setTime(3);
        view.performClick();
        assertFalse(view.isEnabled());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2s", view.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(view.isEnabled());
        assertEquals(idle, view.getText().toString());
    }

    @Test
    public void toastBuilderShowsItsText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ToastBuilder.make(activity, "saved", ToastBuilder.DURATION_SHORT).show();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
    }
}
