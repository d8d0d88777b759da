/*
 * Spaces the items of a grid RecyclerView and, when built with a color, paints that color over
 * each item's cell including its spacing. Columns are taken as adapter position modulo spanCount,
 * so the spacing assumes every item takes one span. All spacings are given in dp and converted to
 * pixels once, at construction.
 */
package com.quavatro.ingkee.base.ui.recycleview.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerGridItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "RecyclerGridItemDecoration";

    private Drawable divider;
    private int edgeSpacing;    //两端间距（竖向）
    private int gapSpacing;     //间隙
    private int verticalSpacing;    //Item间竖向间距
    private int spanCount;

    public RecyclerGridItemDecoration(Context context, int edgeSpacing, int gapSpacing, int verticalSpacing, int spanCount) {
        this.edgeSpacing = dpToPx(context, edgeSpacing);
        this.gapSpacing = dpToPx(context, gapSpacing);
        this.verticalSpacing = dpToPx(context, verticalSpacing);
        this.spanCount = spanCount;
    }

    /**
     * 增加divider，绘制item所在区域
     */
    public RecyclerGridItemDecoration(Context context, int edgeSpacing, int gapSpacing, int verticalSpacing, int spanCount, int color) {
        this.edgeSpacing = dpToPx(context, edgeSpacing);
        this.gapSpacing = dpToPx(context, gapSpacing);
        this.verticalSpacing = dpToPx(context, verticalSpacing);
        this.spanCount = spanCount;
        // Only this constructor sets divider; without it onDraw draws nothing.
        divider = new ColorDrawable(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (divider!= null) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Rect rect = new Rect();
                int column = parent.getChildAdapterPosition(parent.getChildAt(i)) % spanCount;
                View child = parent.getChildAt(i);
                // The painted area reaches out on the left by the edge spacing in the first column
                // and by half the gap elsewhere, and down by the vertical spacing.
                rect.left = child.getLeft() - (column == 0 ? edgeSpacing : gapSpacing/2);
                rect.right = child.getRight() + (column == spanCount - 1 ? edgeSpacing : gapSpacing);
                if (column < spanCount) {
                    rect.top = child.getTop();
                } else {
                    rect.top = child.getTop() - verticalSpacing;
                }
                rect.bottom = child.getBottom() + verticalSpacing ;
                divider.setBounds(rect);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // Outer columns get the edge spacing on their outer side and half the gap inside; with 3
        // columns, edge 10 px and gap 8 px, left/right are 10/4, 4/4 and 4/10.
        outRect.left = (column == 0?edgeSpacing:gapSpacing/2);
        outRect.right = (column == spanCount - 1?edgeSpacing:gapSpacing/2);

        if (position < spanCount) { //第一行无竖向间距
            outRect.top = 0;
        }
        // Every item, including the last row, gets the vertical spacing below it.
        outRect.bottom = verticalSpacing;
    }

    private int dpToPx(Context context,float dp) {
        // Zero or negative dp gives 0 px.
        if(dp<=0){
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        dp = dp * scale + 0.5F;
        return (int) dp;
    }
}
