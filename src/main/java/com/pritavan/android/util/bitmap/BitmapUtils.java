package com.pritavan.android.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pritavan.android.util.graphics.GlowUtils;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;

/**
 * Turns drawables and bitmaps into square icon bitmaps, with the icon effects of the launcher data
 * when one is given.
 */
public class BitmapUtils
{
    private static final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Draws the drawable at its intrinsic size (1 px where it has none).
     */
    public static Bitmap toBitmap(Drawable drawable)
    {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
    
    /**
     * Fits the drawable, aspect ratio kept and centred, into a size x size bitmap. A drawable with
     * no intrinsic size fills the square.
     */
    public static Bitmap toBitmap(Drawable drawable, int size, LauncherData effects)
    {
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Rect bounds = fit(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), size);
        final Rect old = drawable.copyBounds();
        drawable.setBounds(bounds);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(old);
        return effects != null ? applyEffects(bitmap, effects) : bitmap;
    }
    
    /**
     * The same as toBitmap for a bitmap source.
     */
    public static Bitmap fromBitmap(Bitmap source, int size, LauncherData effects)
    {
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(source, null, fit(source.getWidth(), source.getHeight(), size), filterPaint);
        return effects != null ? applyEffects(bitmap, effects) : bitmap;
    }
    
    private static Rect fit(int width, int height, int size)
    {
        if (width <= 0 || height <= 0)
            return new Rect(0, 0, size, size);
        // The longer side becomes size: 200x100 in 96 gives 96x48, 24 px from the top.
        final int w = width >= height ? size : Math.round((float) size * width / height);
        final int h = height >= width ? size : Math.round((float) size * height / width);
        final int left = (size - w) / 2;
        final int top = (size - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
    
    /**
     * Glow (white, around), shadow (dark, below) and outline (dark rim) drawn from the icon's
     * alpha, under the icon. The icon shrinks by a sixteenth on each side to leave them room.
     */
    private static Bitmap applyEffects(Bitmap icon, LauncherData effects)
    {
        final boolean glow = effects.isIconGlowEnabled();
        final boolean shadow = effects.isIconShadowEnabled();
        final boolean outline = effects.isIconOutlineEnabled();
        if (!glow && !shadow && !outline)
            return icon;
        final int size = icon.getWidth();
        final int inset = size / 16;
        final float radius = Math.max(1, inset / 2f);
        final Rect inner = new Rect(inset, inset, size - inset, size - inset);
        
        final Bitmap small = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(small).drawBitmap(icon, null, inner, filterPaint);
        final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        if (glow)
            GlowUtils.drawMask(canvas, small, radius * 2, BlurMaskFilter.Blur.OUTER, 0xc0ffffff, 0);
        if (shadow)
            GlowUtils.drawMask(canvas, small, radius, BlurMaskFilter.Blur.NORMAL, 0x60000000, radius);
        // SOLID keeps the shape and adds a blurred rim; the icon drawn over it leaves the rim.
        if (outline)
            GlowUtils.drawMask(canvas, small, Math.max(1, radius / 2), BlurMaskFilter.Blur.SOLID, 0x80000000, 0);
        canvas.drawBitmap(small, 0, 0, null);
        small.recycle();
        return result;
    }
}
