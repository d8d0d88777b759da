package com.quavatro.ingkee.base.ui.recycleview.helper;

import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.base.ui.R;

/**
 * Holder of the loading footer (layout common_loading_more) that LoadMoreHelper appends: shows the
 * footer's message, which is the data of its TypedItem.
 */
public class LoadingMoreHolderRecycle extends BaseRecycleViewHolder {

    private final TextView text;

    public LoadingMoreHolderRecycle(View itemView) {
        super(itemView);
        text = (TextView) findView(R.id.loading_more_text);
    }

    @Override
    public void bindData(Object item, int position) {
        text.setText(item != null ? item.toString() : "");
    }
}
