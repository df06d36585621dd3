package com.pritavan.android.util.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Glows drawn around the opaque part of a bitmap, as on the drag clue.
 */
public class GlowUtils
{
    /**
     * Room the glow needs on each side: 2 dp, so 6 px at density 3.
     */
    public static int getPadding(Context context)
    {
        return (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    
    public static Renderer getRenderer(Context context)
    {
        return new Renderer(getPadding(context));
    }
    
    /**
     * Draws the alpha of source, blurred by radius in the given style, in color into canvas, moved
     * down by dy.
     */
    public static void drawMask(Canvas canvas, Bitmap source, float radius, BlurMaskFilter.Blur style, int color, float dy)
    {
        final Paint blurPaint = new Paint();
        blurPaint.setMaskFilter(new BlurMaskFilter(radius, style));
        final int[] offset = new int[2];
        final Bitmap mask = source.extractAlpha(blurPaint, offset);
        final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        colorPaint.setColor(color);
        canvas.drawBitmap(mask, offset[0], offset[1] + dy, colorPaint);
        mask.recycle();
    }
    
    public static class Renderer
    {
        private final int radius;
        
        Renderer(int radius)
        {
            this.radius = radius;
        }
        
        /**
         * Draws, outside the opaque part of bitmap only, a soft glow of the padding's width and a
         * 1 px outline into canvas, which draws into bitmap. -1 is white.
         */
        public void drawGlow(Bitmap bitmap, Canvas canvas, int glowColor, int outlineColor)
        {
            final Bitmap shape = bitmap.extractAlpha();
            drawMask(canvas, shape, radius, BlurMaskFilter.Blur.OUTER, glowColor, 0);
            drawMask(canvas, shape, 1, BlurMaskFilter.Blur.OUTER, outlineColor, 0);
            shape.recycle();
        }
    }
}
