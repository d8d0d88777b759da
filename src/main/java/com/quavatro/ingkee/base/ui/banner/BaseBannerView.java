/*
 * Banner view that pairs a looping ViewPager with a SlidingIndicator and auto-advances pages
 * through LoopHandler. setData hands items to the adapter, parks the pager near the middle of its
 * huge page range aligned to the first item, then starts or stops the loop depending on the item
 * count. Pager callbacks feed the handler: onPageSelected reports the raw index, the idle state
 * schedules the next advance after DELAY_MS, and dragging cancels a pending one. initView must run
 * before setData or the touch-listener setter, since they use the pager, adapter and indicator it
 * assigns.
 */
package com.quavatro.ingkee.base.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.quavatro.ingkee.base.ui.R;
import com.quavatro.ingkee.base.ui.view.CustomBaseViewLinear;
import com.quavatro.ingkee.base.ui.view.SlidingIndicator;
import com.quavatro.ingkee.base.ui.viewpager.InkeViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseBannerView<T> extends CustomBaseViewLinear implements ViewPager.OnPageChangeListener, BannerBasePagerAdapter.OnItemClickListener {


    protected InkeViewPager viewPager;
    protected SlidingIndicator indicator;
    protected BannerBasePagerAdapter<T> adapter;

    private final String tag = BaseBannerView.class.getSimpleName();

    private LoopHandler loopHandler;

    public BaseBannerView(Context context) {
        super(context);
        // The handler holds the view only weakly, so delayed messages waiting in the queue do not
        // keep a detached banner alive.
        loopHandler = new LoopHandler(new WeakReference<BaseBannerView>(this));
    }


    @Override
    protected void initView() {
        viewPager = (InkeViewPager) findViewById(R.id.view_pager);
        final int reallyHeight = getReallyHeight();
        adapter = createAdapter();
        // Subclasses must return an adapter; a null one fails here at once.
        if (adapter == null) {
            throw new NullPointerException("BaseBannerView adapter is null");
        }
        // A listener already set on the adapter by the subclass is kept; otherwise this view
        // receives clicks through onItemClick.
        if (adapter.getOnItemClickListener() == null) {
            adapter.setOnItemClickListener(this);
        }
        viewPager.setAdapter(adapter);

        indicator = (SlidingIndicator) this.findViewById(R.id.gallery_indicator);

        Log.d(tag, "initView:getReallyHeight:" + reallyHeight);
        // The pager's layout params must be RelativeLayout.LayoutParams or the cast fails; the
        // subclass-supplied height replaces the layout height.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        rlp.height = reallyHeight;
        viewPager.setLayoutParams(rlp);

        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(1);
    }

    public void setOnRequestDisallowInterceptTouchEventListener(InkeViewPager.OnRequestDisallowInterceptTouchEventListener listener) {
        viewPager.setOnRequestDisallowInterceptTouchEventListener(listener);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }


    protected abstract BannerBasePagerAdapter<T> createAdapter();

    protected abstract int getReallyHeight();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (adapter != null) {
            // The indicator gets the folded index, but the handler gets the raw pager index, so
            // its next step continues from the page actually shown.
            int realPosition = adapter.toRealPosition(position);
            indicator.setSelectedPosition(realPosition);
            loopHandler.sendMessage(Message.obtain(loopHandler, LoopHandler.MSG_SELECTED, position, 0));
            Log.d("ViewPagerHandler", "onPageSelected() sendMsg 4");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Each time scrolling settles a new advance is queued; if one is already pending,
                // the first to fire removes the other, because handleMessage clears remaining
                // MSG_NEXT before acting.
                loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, LoopHandler.DELAY_MS);
                Log.d("ViewPagerHandler", "onPageScrollStateChanged() sendMsg 1");
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // MSG_DRAGGING has an empty case; its effect is the MSG_NEXT removal at the top of
                // handleMessage, which stops auto-advance while the user is dragging.
                loopHandler.sendEmptyMessage(LoopHandler.MSG_DRAGGING);
                break;
        }
    }

    public void setData(List<T> data) {

        Log.d(tag, "setData():" + data);

        // setItems runs first so the pager and toRealPosition below already see the new list.
        adapter.setItems(data);

        if (data != null && data.size() > 0) {
            setVisibility(VISIBLE);
            int total = data.size();
            indicator.setCount(total);

            int currentPage = viewPager.getCurrentItem();

            // 从中间开始，并对齐到第一张，便于左右无限滑动
            if (currentPage == 0 && total > 1) {
                // With 4 items, Integer.MAX_VALUE / 2 is 1073741823 with remainder 3, so the pager
                // starts at 1073741820, which folds to item 0. This only happens while the pager
                // is still on page 0, so later setData calls keep the current page.
                currentPage = Integer.MAX_VALUE / 2;
                final int remainder = currentPage % total;
                if (remainder != 0) {
                    currentPage -= remainder;
                }
                viewPager.setCurrentItem(currentPage);

            }


            final int real = adapter.toRealPosition(currentPage);
            indicator.setSelectedPosition(real);

            Log.d(tag, "setData() size:" + total + " current=" + currentPage + "  real position=" + real);

            // A single item gets no indicator and no loop; getCount also returns 1 in that case,
            // so there is nothing to swipe to.
            if (total < 2) {//只有一张图
                indicator.setVisibility(GONE);
                stopLoop();
            } else {
                indicator.setVisibility(VISIBLE);
                startLoop();
            }
        } else {
            // No data hides the whole banner and halts the loop.
            stopLoop();
            setVisibility(GONE);
        }
    }


    /**
     * resume must come before the send, because a paused handler drops every message but
     * MSG_SELECTED.
     */
    public void startLoop() {

        Log.d(tag, "startLoop()===");
        if (loopHandler != null) {
            loopHandler.resume();
            // Calling startLoop while an advance is already pending queues a second one, which is
            // collapsed when the first fires.
            loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, LoopHandler.DELAY_MS);
        }

    }


    public void stopLoop() {
        Log.d(tag, "stopLoop()===");
        if (loopHandler != null) {
            // While paused, MSG_SELECTED is still handled, so the loop resumes from the page shown.
            loopHandler.pause();
            // With the pending advance removed, and the idle-state MSG_NEXT dropped while paused,
            // the loop restarts only through startLoop.
            loopHandler.removeMessages(LoopHandler.MSG_NEXT);
        }
    }

    /**
     * Runs on the Looper of the thread that built the view; it tracks the pager position and
     * reschedules itself to advance pages.
     */
    private static class LoopHandler extends Handler {

        protected static final int MSG_NEXT = 1;
        protected static final int MSG_DRAGGING = 2;
        protected static final int MSG_RESUME = 3;
        protected static final int MSG_SELECTED = 4;
        protected static final long DELAY_MS = 5000;

        private static final String tag = LoopHandler.class.getSimpleName();

        /**
         * Raw pager index, not folded; overwritten by MSG_SELECTED and incremented by MSG_NEXT.
         */
        private int currentPosition = 0;

        private WeakReference<BaseBannerView> viewRef;

        /**
         * Set by stopLoop and cleared by startLoop.
         */
        private boolean paused = false;

        protected LoopHandler(WeakReference<BaseBannerView> viewRef) {
            this.viewRef = viewRef;
        }


        public void resume() {
            paused = false;
        }

        public void pause() {
            paused = true;
        }

        @Override
        public void handleMessage(Message msg) {
            if (paused && msg.what != MSG_SELECTED) {
                return;
            }
            // If the view has been collected, nothing reschedules, so the loop ends here.
            final BaseBannerView bannerView = viewRef.get();
            Log.d(tag, "receive message " + msg.what);
            if (bannerView == null) {
                Log.d(tag, "baseBannerView == null,return");
                return;
            }

            // Every handled message first cancels any pending advance, so only the MSG_NEXT and
            // MSG_RESUME branches below, or the idle callback, queue the next one.
            if (bannerView.loopHandler.hasMessages(MSG_NEXT))
                bannerView.loopHandler.removeMessages(MSG_NEXT);

            switch (msg.what) {
                case MSG_NEXT:
                    currentPosition++;
                    int count = bannerView.adapter.getCount();
                    // Count is Integer.MAX_VALUE with two or more items and 0 or 1 otherwise, so
                    // single-item banners neither move nor reschedule. Reaching count wraps: from
                    // Integer.MAX_VALUE - 1 the increment gives Integer.MAX_VALUE, which becomes
                    // 0.
                    if (count >= 2) {
                        if (currentPosition >= count) {
                            currentPosition %= count;
                        }
                        if (bannerView.viewPager != null) {
                            bannerView.viewPager.setCurrentItem(currentPosition, true);
                        }
                        // Reschedules itself, so the loop keeps going until paused, stopped or the
                        // view is collected.
                        bannerView.loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, LoopHandler.DELAY_MS);
                    }
                    break;
                case MSG_DRAGGING:

                    break;
                case MSG_RESUME:
                    bannerView.loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, LoopHandler.DELAY_MS);
                    break;
                case MSG_SELECTED:
                    currentPosition = msg.arg1;
                    break;
            }
        }

    }

}
