/*
 * Backs a ListView with a mutable list of items and recycles row views through holders. On first
 * use getView asks createViewHolder for a holder and stores it in the row view's tag. On reuse it
 * reads the holder back from that tag, then binds the item at the position. The list methods
 * change the list in place and call notifyDataSetChanged so the ListView redraws.
 */
package com.quavatro.ingkee.base.ui.listview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView适配器，封装了常用操作 <p>
 * 调用setItems加载数据，addItems追加数据
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    public final static String TAG = "ArrayListAdapter";
    protected List<T> items;
    protected Context context;
    public LayoutInflater inflater;

    /**
     * Leaves context and inflater unset; ReflectiveListAdapter calls this constructor and builds
     * its row views itself.
     */
    public ArrayListAdapter(Class<?> cellClass) {

    }

    public ArrayListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Returns null rather than throwing when the list is missing or the position lies outside
        // 0..size-1.
        return (this.items == null || position < 0 || position >= this.items.size()) ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem<T> holder;

        Log.d(TAG, "getView:position:" + position);

        // A null convertView means the ListView has no view to recycle, so a new holder and view
        // are created and the holder is kept in the view's tag for later reuse.
        if (convertView == null) {
            holder = createViewHolder(position, this.inflater);
            convertView = holder.getItemView();
            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            @SuppressWarnings("unchecked")
            AdapterItem<T> itemProxy = (AdapterItem<T>) convertView.getTag();
            holder = itemProxy;
        }

        // Skips binding when the holder produced no view, and getView then returns null.
        if (convertView != null) {
            holder.bind(getItem(position), position);
        }

        return convertView;
    }

    /**
     * 扩展方法 <p>
     * 创建ViewHolder<br>
     * 返回null时需要重载getView方法
     */
    protected AdapterItem<T> createViewHolder(int position, LayoutInflater inflater) {
        return null;
    }

    public static abstract class InflatedHolder<T> implements AdapterItem<T> {
        protected View itemView;

        public InflatedHolder(LayoutInflater inflater) {
            // Inflates with a null parent, so layout params declared on the layout's root view are
            // not applied.
            this.itemView = inflater.inflate(getLayoutId(), null);
        }

        protected View findViewById(int id) {
            return itemView == null ? null : itemView.findViewById(id);
        }

        public abstract int getLayoutId();

        @Override
        public View getItemView() {
            return itemView;
        }
    }

    /**
     * Cell Item接口规范
     */
    public interface AdapterItem<T> {
        void bind(T item, int position);

        View getItemView();
    }

    //============================================================================================
    // 列表加载、追加和清理数据相关接口
    //============================================================================================

    public void setItems(List<T> items) {
        // Keeps the caller's list itself, so later changes made through this adapter also change
        // that list.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.items;
    }

    public void addItems(List<T> items) {
        // Null or empty input returns without a redraw.
        if (items == null || items.size() == 0) {
            return;
        }
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        // An index past the last element is ignored.
        if (items == null || items.size() == 0 || items.size() - 1 < index) {
            return;
        }
        items.remove(index);
        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
