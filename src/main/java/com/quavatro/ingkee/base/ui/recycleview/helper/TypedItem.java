/*
 * Pairs a row's data with its RecyclerView view type.
 */
package com.quavatro.ingkee.base.ui.recycleview.helper;

public class TypedItem {
    /**
     * Reserved for the loading-more row that LoadMoreHelper appends and
     * BaseRecyclerAdapter.createHolder builds itself.
     */
    public static final int TYPE_LOADING_MORE = Integer.MAX_VALUE;
    public static final int TYPE_NORMAL = 0;

    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Leaves type at 0, which is TYPE_NORMAL.
     */
    public TypedItem(Object data) {
        this.data = data;
    }

    /**
     * <P> Recycle view需要dataProvider来支持多种类型的Item
     *
     * @param type ：itemView type。每种Item有自己的type。index从0开始。<i>类型Integer.MAX_VALUE表示loadingMore,在LoadMoreHelper自动插入</i>
     *             </P>
     */
    public TypedItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
