/*
 * Measures and lays out FlowLayout, GridFlowLayout and FixedAspectRatioFrameLayout at fixed widths
 * and checks the sizes and child positions they produce. Each view is measured, then laid out at
 * its own measured size as a parent would do, before any child's bounds are read.
 */
package com.pritavan.android.util.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    
    private static void layout(View view, int widthSpec, int heightSpec)
    {
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
    
    private View child(int width, int height)
    {
        final View view = new View(context);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        // The minimum sizes give each empty child a known width and height to be measured at.
        return view;
    }
    
    @Test
    public void flowLayoutPlacesChildrenInAsManyColumnsAsTheWidestFits()
    {
        final FlowLayout flow = new FlowLayout(context);
        for (int width : new int[] { 100, 140, 160, 90 })
            flow.addView(child(width, 40), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout(flow, MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        
        // 160 does not fit 600 / 4, so 3 columns of 200 and 2 rows of 40.
        assertEquals(80, flow.getMeasuredHeight());
        // Columns are 600 / 3 = 200 px wide, so the third child starts at 2 * 200 = 400 and the
        // fourth wraps to column 0 of the second row, 40 px down.
        assertEquals(400, flow.getChildAt(2).getLeft());
        assertEquals(0, flow.getChildAt(3).getLeft());
        assertEquals(40, flow.getChildAt(3).getTop());
    }
    
    @Test
    public void gridFlowLayoutFillsRowsOfEqualCells()
    {
        final GridFlowLayout grid = new GridFlowLayout(context);
        // Cells of 120 by 50 px.
        grid.setGrid(120, 50);
        for (int i = 0; i < 9; i++)
            grid.addView(new View(context));
        layout(grid, MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        
        // 1000 / 120 fits 8 whole columns, so the 9 children take two rows of 50 px: height 100.
        assertEquals(100, grid.getMeasuredHeight());
        // The 1000 px are shared among the 8 columns, 125 px each, so child 7 starts at 7 * 125 =
        // 875 and child 8 opens the second row at y 50.
        assertEquals(125, grid.getChildAt(0).getWidth());
        assertEquals(875, grid.getChildAt(7).getLeft());
        assertEquals(50, grid.getChildAt(8).getTop());
    }
    
    @Test
    public void emptyGridFlowLayoutMeasuresToNothing()
    {
        // The icon editor's theme list stays empty when no icon pack is installed.
        final GridFlowLayout grid = new GridFlowLayout(context);
        // With no children, an AT_MOST width and an UNSPECIFIED height must still give a height of
        // 0.
        layout(grid, MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(0, grid.getMeasuredHeight());
    }
    
    @Test
    public void fixedAspectRatioFrameLayoutDerivesTheOtherSide()
    {
        final FixedAspectRatioFrameLayout frame = new FixedAspectRatioFrameLayout(context);
        frame.setAspectRatio(9, 16, true, 1000);
        layout(frame, MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST));
        assertEquals(720, frame.getMeasuredWidth());
        // With the width fixed at 720, a 9:16 ratio gives 720 * 16 / 9 = 1280, inside the 2000 px
        // AT_MOST limit.
        assertEquals(1280, frame.getMeasuredHeight());
    }
}
