/*
 * Arranges children in a grid of equal column starts and rows of one shared height. onMeasure
 * measures each child unconstrained and grows rowHeight to the tallest. It then picks the largest
 * column count in which every child fits and stores rows and columns. onLayout places children row
 * by row from those fields, so it relies on the measure pass that ran before it.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    private int rows = 1;
    private int columns = 1;
    /**
     * Only grows: each measure starts from the previous value, so it never drops below 30 or below
     * an earlier tallest child.
     */
    private int rowHeight = 30;

    public FlowLayout(Context context) {
        super(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void citrus() {}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;

        // Children start at multiples of availW, but each one is given the widest child's width.
        int availW = w / columns;
        int availH = rowHeight;

        int maxW = 0;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (maxW < child.getMeasuredWidth())
                maxW = child.getMeasuredWidth();
        }

        int child = 0;
        root:
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                getChildAt(child).layout(availW * j, availH * i,
                        availW * j + maxW, availH * i + availH);
                child++;
                if (child == count)
                    break root;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int availH = rowHeight;

        int rc = getChildCount();
        int[] widths = new int[rc];

        for (int i = 0; i < rc; i++) {
            View v = getChildAt(i);
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();

            widths[i] = w;
            if (h > availH) availH = h;
        }

        rowHeight = availH;

        // The second pass fixes each child's height at rowHeight and refreshes its width for that
        // height.
        for (int i = 0; i < rc; i++) {
            View v = getChildAt(i);
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));

            widths[i] = v.getMeasuredWidth();
        }

        // Tries column counts from one per child downward. Example: width 300 and child widths 80,
        // 120 and 90 fail at 3 columns (120 > 100) and fit at 2 (150 each), which gives 2 rows. If
        // no count fits, columns keeps its previous value.
        root:
        for (int col = rc; col >= 1; col--) {
            for (int i = 0; i < rc; i++) {
                if (widths[i] > width / col)
                    continue root;
            }

            columns = col;
            break;
        }

        // With no children this yields 0 rows and therefore a measured height of 0.
        rows = (int) Math.ceil((float) rc / columns);

        int maxH = availH * rows;

        setMeasuredDimension(width, maxH);

    }
}
