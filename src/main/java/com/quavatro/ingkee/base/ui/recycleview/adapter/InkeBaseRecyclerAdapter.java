/*
 * Treats every list element as a TypedItem. Its type becomes the view type, and its data, not the
 * TypedItem itself, is passed to the holder's bindData. Out-of-range positions and null elements
 * bind nothing and report TYPE_NORMAL.
 */
package com.quavatro.ingkee.base.ui.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.ui.recycleview.helper.TypedItem;

import java.util.List;

public class InkeBaseRecyclerAdapter extends BaseRecyclerAdapter {
    public InkeBaseRecyclerAdapter(Context context) {
        super(context);
    }


    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Returns null for every type; the loading-more row gets its holder from createHolder
        // instead.
        return null;
    }


    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        // The raw superclass type lets the list be read as TypedItem elements; an element of
        // another type fails with a ClassCastException at the get below.
        List<TypedItem> items = getItems();
        if (items == null || items.size() == 0 || position > items.size() - 1) {
            return;
        }
        TypedItem item = items.get(position);
        if (item != null) {
            holder.bindData(item.getData(), position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        int type = TypedItem.TYPE_NORMAL;
        List<TypedItem> items = getItems();
        if (items == null || items.size() == 0 || position > items.size() - 1) {
            return type;
        }
        TypedItem item = items.get(position);
        if (item != null) {
            type = item.getType();

        }
        return type;
    }

    @Override
    public int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

}
