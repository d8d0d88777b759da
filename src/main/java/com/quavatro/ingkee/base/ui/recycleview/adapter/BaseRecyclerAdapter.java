/*
 * Holds a list of items for a RecyclerView and turns list changes into the matching fine-grained
 * notifications. onCreateViewHolder goes through createHolder. For TYPE_LOADING_MORE, createHolder
 * builds the loading-more row itself; for every other type it asks the subclass's
 * createItemHolder. It then passes on the holder event listener. notifyDataChanged is the only
 * method that also reports the new count to the item count listener.
 */
package com.quavatro.ingkee.base.ui.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ingkee.base.ui.R;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.ui.recycleview.helper.HolderEventListener;
import com.quavatro.ingkee.base.ui.recycleview.helper.LoadingMoreHolderRecycle;
import com.quavatro.ingkee.base.ui.recycleview.helper.TypedItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<FT> extends RecyclerView.Adapter {
    protected List<FT> items = new ArrayList<>();
    protected LayoutInflater inflater;

    private ItemCountListener itemCountListener;

    /**
     * Set on each holder when it is created, so holders built before setHolderListener are not
     * updated.
     */
    private HolderEventListener holderListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public HolderEventListener getHolderListener() {
        return holderListener;
    }

    public void setHolderListener(HolderEventListener holderListener) {
        this.holderListener = holderListener;
    }

    public void setItems(List<FT> items) {
        // Replaces the list without any notification; the caller refreshes the view itself, for
        // example with notifyDataChanged.
        this.items = items;
    }

    public List<FT> getItems() {
        return this.items;
    }

    public void addItems(List<FT> items) {
        int oldCount = this.items.size();
        // Appends at the old size: with 10 items and 5 added, the new rows are reported as
        // positions 10 through 14.
        this.items.addAll(oldCount, items);
        notifyItemRangeInserted(oldCount, items.size());
    }

    public void addItem(FT item) {
        int oldCount = this.items.size();
        this.items.add(item);
        notifyItemRangeInserted(oldCount, 1);
    }

    public void insertItem(FT item, int index) {
        this.items.add(index, item);
        notifyItemInserted(index);
    }

    public void removeItem(int index) {
        this.items.remove(index);
        notifyItemRemoved(index);
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        if (items != null) {
            // Reads the size before clearing so the removed range covers every former row, unlike
            // clearItems, which requests a full refresh.
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
    }


    public BaseRecycleViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;
        View view;
        if (viewType == TypedItem.TYPE_LOADING_MORE) {
            // Inflated against the parent without attaching, so the layout's params are built for
            // the parent's layout type.
            view = inflater.inflate(R.layout.common_loading_more, parent, false);
            holder = new LoadingMoreHolderRecycle(view);

        } else {
            holder = createItemHolder(parent, viewType);
        }
        if (holderListener != null) {
            holder.setHolderEventListener(holderListener);
        }

        return holder;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    protected FT getItem(int position) {
        // Returns null for an empty list or an out-of-range position instead of throwing.
        return (items == null || items.size() == 0 || position < 0 || position > items.size() - 1) ? null : items.get(position);
    }

    /**
     * 创建ItemView Holder
     */
    public abstract BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType);


    public interface ItemCountListener {
        void onItemCountChanged(int count);
    }

    public void setItemCountListener(ItemCountListener itemCountListener) {
        this.itemCountListener = itemCountListener;
    }

    /**
     * Full refresh, then the listener gets getItemCount, which is 0 when the list is null.
     */
    public void notifyDataChanged() {
        super.notifyDataSetChanged();
        if (itemCountListener != null) {
            itemCountListener.onItemCountChanged(getItemCount());
        }
    }


}
