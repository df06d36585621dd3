/*
 * Lays children out in fixed-height cells that fill each row left to right, with columns serving
 * as a minimum cell width. onMeasure sizes every child to exactly one cell and reports the height
 * of the rows needed. onLayout recomputes the cell width from the final width in the same way.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GridFlowLayout extends FrameLayout {
    private int columns = 20;
    private int cellHeight = 20;

    public GridFlowLayout(Context context) {
        super(context);
    }

    public GridFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * requestLayout makes the cell size and row count be recomputed on the next pass.
     */
    public void setGrid(int columns, int cellHeight) {
        this.columns = columns;
        this.cellHeight = cellHeight;
        requestLayout();
    }

    public void citrus() {}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;

        // columns acts as a minimum cell width: w / columns is the column count, and those columns
        // share w. Example: w 1000 and columns 120 give 8 columns of 125. A w below columns gives
        // one column.
        int col = Math.max(1, w / columns);
        int cellW = w / col;

        int count = getChildCount();
        int x = 0, y = 0;
        // Row-major order: x wraps to 0 and y advances after every col cells.
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.layout(x * cellW, y * cellHeight, (x + 1) * cellW,
                    (y + 1) * cellHeight);
            x++;
            if (x == col) {
                x = 0;
                y++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // When the width is unconstrained, or an AT_MOST limit is larger than one minimum-width
        // cell per child, only a single row of those cells is requested. Example: columns 120, 5
        // children and AT_MOST 1000 give w 600, 5 cells of 120 and one row. EXACTLY 1000 gives 8
        // columns of 125, still one row.
        int w = widthMode == MeasureSpec.UNSPECIFIED
                || (widthMode == MeasureSpec.AT_MOST && columns * count < width) ? columns * count : width;
        int col = Math.max(1, w / columns);
        int cellW = w / col;
        // With no children this yields 0 rows and a measured height of 0.
        int row = (int) Math.ceil((float) getChildCount() / col);

        for (int i = 0; i < count; i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(w, cellHeight * row);
    }
}
