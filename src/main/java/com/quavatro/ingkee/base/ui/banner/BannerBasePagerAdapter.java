/*
 * Pager adapter base for looping banners: with two or more items it reports Integer.MAX_VALUE
 * pages and folds every pager index back onto the item list through toRealPosition. Each
 * instantiateItem asks the subclass for a fresh PageHolder, attaches an optional click listener
 * that reports the real index, binds the item and adds the holder's view, which also serves as the
 * page key. setItems replaces the list and forces every page to be rebuilt.
 */
package com.quavatro.ingkee.base.ui.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerBasePagerAdapter<T> extends PagerAdapter {

    /**
     * Stored for subclasses; nothing in this class reads them.
     */
    protected int pageWidth;
    protected int pageHeight;

    private ArrayList<T> items;
    private OnItemClickListener onItemClickListener;

    private static final String tag = BannerBasePagerAdapter.class.getSimpleName();


    public BannerBasePagerAdapter(int pageWidth, int pageHeight) {
        // getInitialCapacity runs from the constructor, so an override must not depend on subclass
        // fields, which are not yet initialized at that point.
        items = new ArrayList<T>(getInitialCapacity());
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        final int size = items.size();
        // With two or more items the page count is effectively unbounded, so the user can keep
        // swiping; zero or one item gives 0 or 1 pages, which turns looping off.
        return size > 1 ? Integer.MAX_VALUE : size;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new items
        // are always rebound.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PageHolder<T> holder = createHolder();
        View view = holder.getView();
        final int realPosition = toRealPosition(position);
        // The listener is checked at instantiation, so pages built before setOnItemClickListener
        // get no click handler until they are recreated.
        if (view != null && onItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (BannerBasePagerAdapter.this.onItemClickListener != null) {
                        BannerBasePagerAdapter.this.onItemClickListener.onItemClick(v, realPosition);
                    }
                }
            });
        }
        // The item is looked up by the real index, while bindData receives the raw pager position.
        holder.bindData(items.get(realPosition), position);


        container.addView(view);
        return view;
    }

    protected abstract PageHolder<T> createHolder();

    /**
     * Maps a pager index onto the list. With 3 items, 7 gives 1, and -2 gives -2 % 3 = -2, then 3
     * + -2 = 1. The list must not be empty, because % by zero throws ArithmeticException; getItem
     * checks for that first.
     */
    public int toRealPosition(int position) {
        final int size = items.size();
        position %= size;
        if (position < 0) {
            position = size + position;

        }
        return position;
    }

    public T getItem(int position) {
        T item = null;
        if (items == null || items.size() == 0)
            return item;
        int realPosition = toRealPosition(position);
        item = items.get(realPosition);
        return item;
    }

    public void setItems(List<T> items) {
        // The adapter keeps its own list: the caller's items are copied in, and null or empty
        // input leaves it cleared.
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so changes made through it bypass notifyDataSetChanged.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    protected int getInitialCapacity() {
        return 5;
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    public static abstract class PageHolder<T> {
        protected View view;

        protected int total;
        protected int position;

        public PageHolder(LayoutInflater inflater, int position, int total) {
            try {
                // Inflated without a parent; any exception from inflation or initViews is printed
                // and swallowed, which can leave view null and position and total at 0.
                view = inflater.inflate(getLayoutId(), null);
                if (view != null) {
                    initViews(view);
                }
                this.position = position;
                this.total = total;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public View getView() {
            return view;
        }

        protected abstract void initViews(View view);


        /**
         * 绑定数据
         *
         * @param position 适配器中的位置，需要转换为真实位置
         */
        public abstract void bindData(T entity, int position);

        protected abstract int getLayoutId();
    }
}
