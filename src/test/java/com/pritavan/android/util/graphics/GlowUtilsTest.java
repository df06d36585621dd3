/*
 * Checks that the drag-clue glow, drawn in place into a padded bitmap under Robolectric's native
 * graphics at xxhdpi, leaves the item's own pixels black, puts a strongly opaque full-red rim just
 * outside the item and fades almost to nothing at the bitmap's corner.
 */
package com.pritavan.android.util.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlowUtilsTest
{
    @Test
    public void glowSurroundsTheClueAndLeavesItsContent()
    {
        final Context context = RuntimeEnvironment.getApplication();
        final int padding = GlowUtils.getPadding(context);
        // The padding is pinned at 6 px for xxhdpi, so the clue is 32 x 32 and the black square
        // covers 6 to 26 on each axis.
        assertEquals(6, padding);
        
        // A 20 px black item captured with the glow's room on each side, as the drag clue is.
        final Bitmap clue = Bitmap.createBitmap(20 + 2 * padding, 20 + 2 * padding, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(clue);
        final Paint black = new Paint();
        canvas.drawRect(padding, padding, padding + 20, padding + 20, black);
        // The glow is painted into the clue's own bitmap through the canvas that already holds the
        // square.
        GlowUtils.getRenderer(context).drawGlow(clue, canvas, -1, -1);
        
        assertEquals(Color.BLACK, clue.getPixel(padding + 10, padding + 10));
        // The pixel at x 5, y 16 sits just left of the square; the hex string shows its colour if
        // the check fails.
        final int rim = clue.getPixel(padding - 1, padding + 10);
        assertTrue(Integer.toHexString(rim), Color.alpha(rim) > 64 && Color.red(rim) == 255);
        // The corner (0, 0) is 6 px from the square on both axes, so the glow there must be under
        // alpha 16.
        assertTrue(Color.alpha(clue.getPixel(0, 0)) < 16);
    }
}
