package com.quavatro.ingkee.base.ui.recycleview.other;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Watches a list scrolling down: when its last row comes into view and no load is running, it shows
 * the loading footer (onShowLoading, which appends it to the adapter's items), tells the adapter of
 * the new row and asks for more with the footer's position.
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final int spanCount;

    /** Item count of the list when the end was last checked, before any footer is appended. */
    protected int totalItemCount;

    public LoadMoreScrollListener(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
    }

    /** Whether more may be loaded; true unless overridden. */
    public boolean canLoadMore() {
        return true;
    }

    public abstract boolean isLoading();

    public abstract void onShowLoading();

    public abstract void onLoadMore(int position);

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (dy <= 0 || adapter == null || layoutManager == null) {
            return;
        }
        totalItemCount = adapter.getItemCount();
        int lastVisibleItemPosition = findLastVisible(layoutManager);
        // The last row (of spanCount items) is in view.
        if (totalItemCount > 0 && lastVisibleItemPosition >= totalItemCount - spanCount
                && !isLoading() && canLoadMore()) {
            final int footerPosition = totalItemCount;
            onShowLoading();
            if (adapter.getItemCount() > footerPosition) {
                // Notified after the scroll callback, when the RecyclerView accepts changes.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemInserted(footerPosition);
                    }
                });
            }
            onLoadMore(footerPosition);
        }
    }

    private static int findLastVisible(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager.
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int p : last) {
                max = Math.max(max, p);
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }
}
