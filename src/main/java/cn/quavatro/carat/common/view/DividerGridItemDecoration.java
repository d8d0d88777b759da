package cn.quavatro.carat.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.quavatro.carat.R;

import com.quavatro.ingkee.base.ui.display.DensityUtils;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int spacing;

    public DividerGridItemDecoration(Context context) {
        // The divider is a drawable built from a colour resource, which has no intrinsic size:
        // onDraw draws its strips as thick as the spacing.
        divider = context.getResources().getDrawable(R.color.inke_color_429);
        // The default spacing is 3dp converted to pixels, while the other constructor takes a
        // pixel value directly.
        spacing = DensityUtils.dip2px(context, 3.0F);
    }

    public DividerGridItemDecoration(Context context, int space) {
        divider = context.getResources().getDrawable(R.color.inke_color_429);
        spacing = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * This returns the span count for grid or staggered grid managers and -1 for any other
     * manager. isLastRow and isLastColumn use it only inside the same instanceof checks, so -1
     * never reaches their modulo.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount =  ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        return spanCount;

    }



    /**
     * A strip is drawn under each child across its width plus side margins plus one spacing, so it
     * also covers the corner where it meets the vertical strip.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + spacing;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + spacing;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * A strip is drawn right of each child, one spacing wide, across the child's height plus its
     * vertical margins.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + spacing;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * In vertical layouts the last column holds the positions where (pos + 1) is a multiple of
     * spanCount; with 3 spans these are 2, 5 and 8.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
            {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边
                {
                    return true;
                }
            } else {
                // The start of the last group: with 10 items and 3 spans that gives 9, so only
                // position 9 counts; with 9 items it gives 6, so positions 6 to 8 do.
                childCount = (childCount - 1) / spanCount * spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Only positions in the last row count: 10 items with 3 spans gives position 9, and 9
            // items give positions 6 to 8.
            childCount = (childCount - 1) / spanCount * spanCount;
            if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = (childCount - 1) / spanCount * spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else
            // StaggeredGridLayoutManager 且横向滚动
            {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // The count comes from the adapter, so positions are adapter positions rather than visible
        // children. A null adapter throws here.
        int childCount =  parent.getAdapter().getItemCount();
        // The last row is checked first, so an item that is both last row and last column gets
        // only the left spacing.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            outRect.set(spacing, 0, 0, 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            outRect.set(0, 0, 0, spacing);
        } else {
            // Ordinary items get spacing on the left and at the bottom.
            outRect.set(spacing, 0, 0, spacing);
        }
    }
}
