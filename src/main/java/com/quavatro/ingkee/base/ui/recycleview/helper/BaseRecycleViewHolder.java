package com.quavatro.ingkee.base.ui.recycleview.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder with view lookup and binding. Adapters call bind or bindData with the row's
 * item; bind hands on to bindData, so a holder overrides whichever of the two it uses.
 */
public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

    public BaseRecycleViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View findView(int id) {
        return itemView.findViewById(id);
    }

    public void bind(Object item, int position) {
        bindData(item, position);
    }

    public void bindData(Object item, int position) {
    }

    /**
     * The adapter's listener is taken and not kept: no holder reads it.
     */
    public void setHolderEventListener(HolderEventListener listener) {
    }
}
