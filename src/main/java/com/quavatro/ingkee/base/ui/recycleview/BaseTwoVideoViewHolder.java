/*
 * Sizes each RecyclerView item to full width and to a fixed height derived from the screen width;
 * binding does nothing.
 */
package com.quavatro.ingkee.base.ui.recycleview;

import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.ui.display.DensityUtils;

public class BaseTwoVideoViewHolder extends BaseRecycleViewHolder {
    /**
     * Field initializers run after the superclass constructor, so getContext is called once the
     * base holder exists.
     */
    protected int itemWidth = DensityUtils.getScreenWidth(this.getContext());
    protected int itemHeight;
    protected static final float ASPECT_RATIO = 1.613F;


    public BaseTwoVideoViewHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is half the screen width times the ratio: for a 1080 px screen, 1080 *
                // 1.613 / 2 = 871.02, cast to 871.
                itemHeight = (int) (itemWidth * ASPECT_RATIO / 2.0f);
                layoutParams.height = itemHeight;
                itemView.setLayoutParams(layoutParams);
            }

        }
    }

    @Override
    public void bindData(Object item, int position) {

    }
}
