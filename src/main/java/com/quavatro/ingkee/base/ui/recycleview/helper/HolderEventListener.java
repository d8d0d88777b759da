package com.quavatro.ingkee.base.ui.recycleview.helper;

/**
 * Listener that an adapter hands to every holder it creates (see BaseRecyclerAdapter.setHolderListener),
 * so rows can report their events to the screen that owns the list.
 */
public interface HolderEventListener {
}
