/*
 * Stacks two optional drawables into one, drawing first under second. Bounds, alpha and color
 * filter are forwarded to whichever layers are non-null, while padding comes from first only.
 * setSecond swaps the top layer and hands it the current bounds, so a replacement lines up without
 * waiting for another setBounds call.
 */
package com.pritavan.android.util.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LayeredDrawable extends Drawable
{
    Drawable first;
    Drawable second;
    
    public LayeredDrawable(Drawable first, Drawable second)
    {
        this.first = first;
        this.second = second;
    }
    
    public Drawable getSecond()
    {
        return second;
    }
    
    public void setSecond(Drawable drawable)
    {
        second = drawable;
        if (second != null)
            second.setBounds(getBounds());
        invalidateSelf();
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        if (first != null)
            first.draw(canvas);
        if (second != null)
            second.draw(canvas);
    }
    
    @Override
    public int getOpacity()
    {
        return (first != null ? first.getOpacity() : 0) | (second != null ? second.getOpacity() : 0);
    }
    
    @Override
    public boolean getPadding(Rect padding)
    {
        // With no first layer, no padding is reported and the padding rect is left as passed in.
        return first != null ? first.getPadding(padding) : false;
    }
    
    @Override
    public void setAlpha(int alpha)
    {
        if (first != null)
            first.setAlpha(alpha);
        if (second != null)
            second.setAlpha(alpha);
        invalidateSelf();
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
        // The base class stores the bounds so that getBounds, which setSecond relies on, stays
        // current.
        super.setBounds(left, top, right, bottom);
        if (first != null)
            first.setBounds(left, top, right, bottom);
        if (second != null)
            second.setBounds(left, top, right, bottom);
    }
    
    @Override
    public void setColorFilter(ColorFilter filter)
    {
        if (first != null)
            first.setColorFilter(filter);
        if (second != null)
            second.setColorFilter(filter);
        invalidateSelf();
    }
    
    public void citrus()
    {
    }
}
