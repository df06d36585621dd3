/*
 * Blurs a solid 20 px red square with ViewUtils' blurrer and checks that the result is larger,
 * keeps full red at its center and has a partly transparent edge that stays red rather than dark.
 */
package com.pritavan.android.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewUtilsTest
{
    @Test
    public void blurGrowsTheIconAndSoftensItsEdgesWithoutDarkening()
    {
        final Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        final Bitmap blurred = ViewUtils.getBlurrer(RuntimeEnvironment.getApplication()).blur(icon);
        
        // Radius 4 dp, at density 1: 4 px more on each side.
        assertEquals(28, blurred.getWidth());
        // The center of the 28 px result, 14, lies well inside the original square, which now
        // spans 4 to 24.
        assertEquals(Color.RED, blurred.getPixel(14, 14));
        // x 3 lies just outside the original square, in the 4 px margin the blur adds.
        final int edge = blurred.getPixel(3, 14);
        assertTrue(Integer.toHexString(edge), Color.alpha(edge) > 0 && Color.alpha(edge) < 255);
        // Red stays near full and green stays 0, so the soft edge fades by alpha alone, not by
        // darkening.
        assertTrue(Integer.toHexString(edge), Color.red(edge) >= 250 && Color.green(edge) == 0);
    }
}
