/*
 * Checks that fitTextSize returns exactly the largest whole text size whose default-typeface line
 * fits a 40 px height, by measuring the line at that size and at one size more.
 */
package com.pritavan.android.util.text;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextSizeUtilsTest
{
    private static int lineHeight(int size)
    {
        final Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(size);
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height is the font's top-to-bottom extent, rounded to the nearest pixel by adding
        // 0.5 before the cast truncates.
        return (int) (fm.bottom - fm.top + 0.5f);
    }
    
    @Test
    public void findsTheLargestTextSizeWhoseLineFitsTheHeight()
    {
        final int size = TextSizeUtils.fitTextSize(40, Typeface.DEFAULT);
        assertTrue("size " + size, size > 10);
        assertTrue(lineHeight(size) < 40);
        // With the check above, this bounds the result from both sides: the size fits under 40,
        // and the next size up does not.
        assertTrue(lineHeight(size + 1) >= 40);
    }
}
