/*
 * A solid-color drawable that, in mode 1, first erases what lies under its bounds by a settable
 * overlay alpha and then paints its color on top; any other mode just paints the color.
 */
package com.pritavan.android.util.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;

public class ColorOverlayDrawable extends ColorDrawable
{
    private int mode = 0; // 0: normal, 1: cut out by overlay alpha before drawing
    
    private Paint paint = new Paint();
    
    private int alpha;
    
    {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }
    
    public ColorOverlayDrawable(int color)
    {
        super(color);
    }
    
    public void setMode(int mode)
    {
        this.mode = mode;
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        if (mode == 1)
        {
            // DST_OUT scales the destination alpha by one minus the paint alpha, so overlay alpha
            // 255 clears fully and the default 0 erases nothing.
            paint.setColor(Color.argb(alpha, 255, 255, 255));
            canvas.drawRect(getBounds(), paint);
        }
        super.draw(canvas);
    }
    
    public void setOverlayAlpha(int alpha)
    {
        this.alpha = alpha;
        invalidateSelf();
    }
    
    public void citrus()
    {
    }
}
