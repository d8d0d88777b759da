/*
 * Draws its dots itself from count and selectedPosition. Setting either one redraws the view, and
 * setCount also measures it again. The measured size is just wide enough for the row plus padding.
 */
package com.quavatro.ingkee.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page in a row, the selected page's dot filled white and the others
 * grey.
 */
public class SlidingIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and gap are 3 and 6 dp, turned into pixels once with the density when the view is
     * built.
     */
    private final float radius;
    private final float gap;
    private int count;
    private int selectedPosition;

    public SlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
    }

    public void setCount(int count) {
        this.count = count;
        // A selection past the new count moves back to the first dot. A count of 0 also resets it,
        // and no dot is drawn.
        if (selectedPosition >= count) {
            selectedPosition = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * The position is not checked against count, so an out-of-range value leaves every dot grey.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 (radius 6, gap 12) and count 3, the row is 3 × 12 + 2 × 12 = 60 px wide and
        // 12 px high, before padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * 2 * radius + Math.max(0, count - 1) * gap;
        // The row is centred on the view's full width; x starts at the first dot's centre, one
        // radius in from the row's left edge.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selectedPosition ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
