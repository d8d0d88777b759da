package com.quavatro.ingkee.base.ui.recycleview.other;

public interface LoadMoreListener {
    /**
     * @param page     the page to load
     * @param position the adapter position of the loading footer
     */
    void onLoadMore(int page, int position);
}
