/*
 * Static helpers for packed ARGB ints: picking a translucent black or white that contrasts with a
 * color, replacing alpha, blending, quantizing, compositing, and reading a color attribute through
 * a styled-attributes lookup. No method keeps any state.
 */
package com.pritavan.android.util.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

public class ColorUtils
{
    public static int contrastColor(int color)
    {
        // Averages red, green and blue. A mid gray of 128 is above 95 and gets translucent black
        // 0x8f000000, while a dark color gets translucent white.
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3 > 95 ? 0x8f000000 : 0x8fffffff;
    }
    
    public static int withAlpha(int color, int alpha)
    {
        // Alpha is expected in 0..255. For example, 0xffff3366 with alpha 0x80 becomes 0x80ff3366.
        return (color & 0xffffff) | (alpha << 24);
    }
    
    public static int blendColors(int color1, int color2, float ratio)
    {
        // A ratio of 1 yields color1 and 0 yields color2. Red channels 200 and 100 at ratio 0.25
        // give 50 + 75 = 125, and the int casts truncate fractions.
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        final float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        return ((int) a & 0xff) << 24 | ((int) r & 0xff) << 16 | ((int) g & 0xff) << 8 | ((int) b & 0xff);
    }
    
    public static int getThemeColor(Context context, int attr)
    {
        final TypedValue typedValue = new TypedValue();
        final TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]
        { attr });
        int color = arr.getColor(0, 0);
        arr.recycle();
        return color;
    }
    
    public static int posterize(int value)
    {
        // Integer division rounds each channel down to a multiple of 15, so 100 becomes 90 while
        // 255 stays 255.
        return Color.argb(Color.alpha(value) / 15 * 15, Color.red(value) / 15 * 15, Color.green(value) / 15 * 15,
                Color.blue(value) / 15 * 15);
    }
    
    public static int compositeColors(int foreground, int background)
    {
        return android.support.v4.graphics.ColorUtils.compositeColors(foreground, background);
    }
    
    public static boolean isLightOpaque(int color)
    {
        return android.support.v4.graphics.ColorUtils.calculateLuminance(color) > 0.5 && Color.alpha(color) > 175;
    }
}
