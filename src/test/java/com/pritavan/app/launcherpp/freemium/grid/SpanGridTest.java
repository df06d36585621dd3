/*
 * Checks SpanGrid's cell bookkeeping with no launcher data: which item covers each cell, the
 * placement search and growth, trimming and restoring empty edges, and swapped axes under
 * rotation. All items are IconLabelItems for one fixed app.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.pritavan.app.launcherpp.freemium.data.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpanGridTest
{
    /**
     * Builds a grid of the given size; the row count is passed twice, and the remaining arguments
     * are fixed.
     */
    private static SpanGrid grid(int rows, int columns)
    {
        return new SpanGrid(0, 1, 1, rows, columns, rows, 48, true, false, null, 12, null, false, 0, null);
    }

    private static IconLabelItem item(SpanGrid grid, int row, int column, int rowSpan, int columnSpan)
    {
        return new IconLabelItem(null, grid, new AppItem(new ComponentName("p", "p.A"), 0), row, column, rowSpan, columnSpan, true, null, null);
    }

    @Test
    public void itemsOccupyTheirCellsAndPlaceFindsTheFirstFreeArea()
    {
        // The 2x2 item at the origin covers rows and columns 0 to 1, leaving column 2 of the first
        // two rows and all of row 2 free.
        final SpanGrid grid = grid(3, 3);
        final IconLabelItem big = item(null, 0, 0, 2, 2);
        grid.addItem(big);
        assertSame(big, grid.getItemAt(1, 1));
        assertNull(grid.getItemAt(0, 2));

        final int[] position = new int[2];
        // A 1x3 area fits only in row 2, so the position written is {2, 0}.
        assertTrue(grid.place(1, 3, position, 3, false, null, null));
        assertArrayEquals(new int[] { 2, 0 }, position);
        // No 2x2 area is free, and without rearranging the grid keeps its size
        assertFalse(grid.place(2, 2, position, 3, false, null, null));
        assertEquals(3, grid.getRowCount());
        // Rearranging grows it: at the maximum column count a row is added
        assertTrue(grid.place(2, 2, position, 3, true, null, null));
        assertArrayEquals(new int[] { 2, 0 }, position);
        assertEquals(4, grid.getRowCount());
        assertEquals(3, grid.getColumnCount());

        // A disabled item frees its cells; removing an item frees them too
        big.setEnabled(false);
        assertNull(grid.getItemAt(0, 0));
        big.setEnabled(true);
        grid.removeItem(big);
        assertNull(grid.getItemAt(1, 1));
        assertEquals(0, grid.getItems().length);
    }

    @Test
    public void savedSpansTrimTheEmptyEdgesAndRestoreThem()
    {
        final SpanGrid grid = grid(4, 4);
        final IconLabelItem one = item(null, 1, 1, 1, 1);
        grid.addItem(one);
        final int[] edges = new int[4];
        // The item sits at row and column 1 of a 4x4 grid: one empty line before it and 4 - 1 - 1
        // = 2 after it on each axis, giving {1, 1, 2, 2}.
        grid.getFreeEdges(edges);
        assertArrayEquals(new int[] { 1, 1, 2, 2 }, edges);

        // Saving trims the empty edges, shrinking the grid to the 1x1 the item needs and shifting
        // the item to the origin; restoreSpans undoes both.
        grid.saveSpans();
        assertEquals(1, grid.getRowCount());
        assertEquals(1, grid.getColumnCount());
        assertEquals(0, one.getX(grid));
        assertSame(one, grid.getItemAt(0, 0));

        grid.restoreSpans();
        assertEquals(4, grid.getRowCount());
        assertEquals(4, grid.getColumnCount());
        assertEquals(1, one.getX(grid));
        assertEquals(1, one.getY(grid));
        assertSame(one, grid.getItemAt(1, 1));
    }

    @Test
    public void aRotatedGridKeepsTheGivenPositionAndSpans()
    {
        for (int rotation : new int[] { 90, -90 }) {
            final SpanGrid grid = grid(3, 5);
            // A rotation of 90 or -90 swaps the counts, so the 3x5 grid reports 5 rows and 3
            // columns.
            grid.setOrientation(rotation);
            assertEquals(5, grid.getRowCount());
            assertEquals(3, grid.getColumnCount());

            // The item given at row 1, column 2, two rows tall, reads back the same values through
            // the rotated grid and covers only cells (1, 2) and (2, 2).
            final IconLabelItem tall = item(grid, 1, 2, 2, 1);
            grid.addItem(tall);
            assertEquals(1, tall.getX(grid));
            assertEquals(2, tall.getY(grid));
            assertEquals(2, tall.getRowSpan(grid));
            assertEquals(1, tall.getColumnSpan(grid));
            assertSame(tall, grid.getItemAt(2, 2));
            assertNull(grid.getItemAt(3, 2));
        }
    }
}
