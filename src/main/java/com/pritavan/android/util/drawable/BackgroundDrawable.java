package com.pritavan.android.util.drawable;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;

/**
 * A view's background colour that counts as translucent while the view is animated (rotated or
 * faded), since the view then no longer covers its bounds even with an opaque colour.
 */
public class BackgroundDrawable extends ColorDrawable
{
    private boolean animating;
    
    public BackgroundDrawable(int color)
    {
        super(color);
    }
    
    public void setAnimating(boolean animating)
    {
        this.animating = animating;
        invalidateSelf();
    }
    
    @Override
    public int getOpacity()
    {
        return animating ? PixelFormat.TRANSLUCENT : super.getOpacity();
    }
}
