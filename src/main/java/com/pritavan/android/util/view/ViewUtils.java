package com.pritavan.android.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap effects for views.
 */
public class ViewUtils
{
    /**
     * A blurrer whose radius is 4 dp.
     */
    public static Blurrer getBlurrer(Context context)
    {
        return new Blurrer((int) (4 * context.getResources().getDisplayMetrics().density + 0.5f));
    }
    
    public static class Blurrer
    {
        private final int radius;
        
        Blurrer(int radius)
        {
            this.radius = radius;
        }
        
        /**
         * Returns a blurred copy that is radius larger on each side, so the blur is not cut at the
         * edges: a 96 px bitmap with radius 12 gives 120 px. Two box blur passes on each axis.
         */
        public Bitmap blur(Bitmap bitmap)
        {
            final int w = bitmap.getWidth() + 2 * radius;
            final int h = bitmap.getHeight() + 2 * radius;
            final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(result).drawBitmap(bitmap, radius, radius, null);
            int[] pixels = new int[w * h];
            int[] buffer = new int[w * h];
            result.getPixels(pixels, 0, w, 0, 0, w, h);
            // Blurred premultiplied, so transparent pixels do not darken the colours near them.
            premultiply(pixels, true);
            for (int pass = 0; pass < 2; pass++)
            {
                boxBlur(pixels, buffer, w, h, 1, w);
                boxBlur(buffer, pixels, h, w, w, 1);
            }
            premultiply(pixels, false);
            result.setPixels(pixels, 0, w, 0, 0, w, h);
            return result;
        }
        
        private static void premultiply(int[] pixels, boolean forward)
        {
            for (int i = 0; i < pixels.length; i++)
            {
                final int c = pixels[i];
                final int a = c >>> 24;
                if (a == 0)
                {
                    pixels[i] = 0;
                    continue;
                }
                final int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                pixels[i] = forward ? a << 24 | (r * a / 255) << 16 | (g * a / 255) << 8 | (b * a / 255)
                        : a << 24 | Math.min(255, r * 255 / a) << 16 | Math.min(255, g * 255 / a) << 8 | Math.min(255, b * 255 / a);
            }
        }
        
        /**
         * Averages each pixel with radius neighbours on each side along lines of the given length;
         * step walks a line, lineStep moves to the next line. Pixels outside count as transparent.
         */
        private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep)
        {
            final int window = 2 * radius + 1;
            for (int line = 0; line < lines; line++)
            {
                final int base = line * lineStep;
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = -radius; i < length + radius; i++)
                {
                    final int enter = i + radius;
                    if (enter < length)
                    {
                        final int c = in[base + enter * step];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                    final int leave = i - radius - 1;
                    if (leave >= 0)
                    {
                        final int c = in[base + leave * step];
                        a -= c >>> 24;
                        r -= (c >> 16) & 0xff;
                        g -= (c >> 8) & 0xff;
                        b -= c & 0xff;
                    }
                    if (i >= 0 && i < length)
                        out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                }
            }
        }
    }
}
