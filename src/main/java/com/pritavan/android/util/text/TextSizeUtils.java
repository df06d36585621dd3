/*
 * Bisects for the largest text size whose rounded font-metrics height (bottom minus top) for the
 * typeface stays below a target pixel height, and returns it truncated to an int.
 */
package com.pritavan.android.util.text;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSizeUtils
{
    public static int fitTextSize(int targetHeight, Typeface typeface)
    {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        float targetSize = 0f;
        float highSize = targetHeight;
        float lowSize = 0f;
        while (highSize - lowSize > 0.05f)
        {
            lowSize = (highSize + lowSize) / 2f;
            paint.setTextSize(lowSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            int height = (int) (fm.bottom - fm.top + 0.5f);
            if (height < targetHeight)
            {
                targetSize = lowSize;
            }
            else
            {
                highSize = lowSize;
                // A too-tall midpoint becomes the upper limit and the search restarts from the
                // last size that fit. If no size fits, the result is 0.
                lowSize = targetSize;
            }
        }
        return (int) targetSize;
    }
}
