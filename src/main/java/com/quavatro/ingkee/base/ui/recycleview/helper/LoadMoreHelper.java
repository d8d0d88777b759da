/*
 * Drives paged loading for a RecyclerView whose adapter shows TypedItem rows. attach installs a
 * LoadMoreScrollListener whose callbacks append a loading-more row to the items list, widen it to
 * a full grid row, and pass currentPage to the LoadMoreListener. The caller then calls loadSuccess
 * or loadFailed. Either one, 100 ms later, clears the loading flag and removes that row. Only
 * success advances the page. The scroll listener reads the flag through isLoading.
 */
package com.quavatro.ingkee.base.ui.recycleview.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.quavatro.ingkee.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.other.LoadMoreCondition;
import com.quavatro.ingkee.base.ui.recycleview.other.LoadMoreListener;
import com.quavatro.ingkee.base.ui.recycleview.other.LoadMoreScrollListener;

import java.util.List;

public class LoadMoreHelper {
    private Context context;
    private RecyclerView recyclerView;
    private LoadMoreListener loadMoreListener;
    private LoadMoreCondition loadMoreCondition;
    /**
     * Loading rows are added to and removed from this list directly; only the removal is reported
     * to the adapter.
     */
    List<TypedItem> items;
    InkeBaseRecyclerAdapter adapter;
    /**
     * Set when a loading row is added and cleared by loadSuccess or loadFailed; the scroll
     * listener reads it through isLoading.
     */
    private volatile boolean loading;
    private int currentPage;
    private int startPage = 1;
    /**
     * Position reported by the last onLoadMore, used as the index of the loading row to remove.
     */
    private int lastPosition;

    private boolean enabled = true;

    private LoadMoreHelper(Context context, RecyclerView recyclerView, LoadMoreListener loadMoreListener, List<TypedItem> items, InkeBaseRecyclerAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        this.items = items;
        this.adapter = adapter;
        this.currentPage = startPage;
    }

    public void setLoadMoreCondition(LoadMoreCondition loadMoreCondition) {
        this.loadMoreCondition = loadMoreCondition;
    }

    public static LoadMoreHelper create(Context context, RecyclerView recyclerView, LoadMoreListener loadMoreListener, List<TypedItem> items,
                                        InkeBaseRecyclerAdapter adapter) {
        if (recyclerView == null) {
            // Throws IllegalAccessError, an Error rather than an exception; the RecyclerView is
            // the only argument checked here.
            throw new IllegalAccessError("can't create a loadMoreHelper by null target!");
        }

        return new LoadMoreHelper(context, recyclerView, loadMoreListener, items, adapter);
    }

    public void setStartPage(int start) {
        // Takes effect at the next attach, which resets currentPage to it.
        startPage = start;
    }

    public void attach() {
        // Removes every scroll listener on the RecyclerView, including ones added elsewhere, so
        // repeated attach calls do not stack listeners.
        recyclerView.clearOnScrollListeners();

        // When disabled, attach only clears the listeners.
        if (isEnabled()) {
            currentPage = startPage;

            int spanSize = 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager){
                spanSize =  ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            }else if (layoutManager instanceof StaggeredGridLayoutManager){
                spanSize =  ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            }
            // A final copy so the span lookup created later in onShowLoading can read the span
            // count.
            final int fullSpanSize = spanSize;
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(spanSize) {
                @Override
                public boolean canLoadMore() {
                    if (loadMoreCondition == null) {
                        return super.canLoadMore();
                    }
                    return loadMoreCondition.canLoadMore();
                }

                @Override
                public boolean isLoading() {
                    return loading;
                }

                @Override
                public void onShowLoading() {
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        // Saved so removeLoadingItem can put the previous lookup back once the
                        // loading row is gone.
                        originalSpanSizeLookup = layoutManager.getSpanSizeLookup();
                        // Every other position gets one span; with 3 spans and totalItemCount 12,
                        // position 12 takes all 3.
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // the loading item occupies a whole row
                                return position == totalItemCount ? fullSpanSize : 1;
                            }
                        });
                    }
                    if (loadMoreListener != null) {
                        if (items != null) {
                            loading = true;
                            // The row shows a loading message when a network is available and a
                            // network-error message otherwise.
                            String title = isNetworkAvailable(context) ? "正在加载，请稍候…" : "当前网络异常,请检查网络";
                            items.add(new TypedItem(TypedItem.TYPE_LOADING_MORE, title));
                        }
                    }
                }

                @Override
                public void onLoadMore(int position) {
                    lastPosition = position;
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore(currentPage, position);
                    }
                }
            });
        }
    }

    /**
     * 加载完数据成功之后调用
     */
    public void loadSuccess() {
        // Posted on the RecyclerView with a 100 ms delay, so the state changes run later on the UI
        // thread, not inside the caller's call.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                removeLoadingItem();

                // Only success moves to the next page; after a failure the next onLoadMore passes
                // the same page.
                currentPage++;
            }
        }, 100);
    }

    /**
     * 加载失败时调用
     */
    public void loadFailed() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                removeLoadingItem();
            }
        }, 100);
    }


    private GridLayoutManager.SpanSizeLookup originalSpanSizeLookup;

    private void removeLoadingItem() {
        if (loadMoreListener != null && adapter != null && items != null) {
            // Does nothing when lastPosition is 0 or no longer inside the list, leaving the span
            // lookup as onShowLoading set it.
            if (lastPosition >= items.size() || lastPosition == 0) {
                return;
            }
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                layoutManager.setSpanSizeLookup(originalSpanSizeLookup);
            }
            items.remove(lastPosition);
            adapter.notifyItemRemoved(lastPosition);
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 判断当前是否有网络连接
     *
     * @return true:有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // An active network that is present but not available also counts as no connection.
        return (networkInfo != null && networkInfo.isAvailable());
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

}
