package com.quavatro.ingkee.base.ui.recycleview.other;

/**
 * Decides whether reaching the end of the list may load more.
 */
public interface LoadMoreCondition {
    boolean canLoadMore();
}
