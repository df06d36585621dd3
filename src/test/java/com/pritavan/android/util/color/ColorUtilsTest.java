/*
 * Checks alpha compositing in ColorUtils and its test for light, opaque colours.
 */
package com.pritavan.android.util.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorUtilsTest
{
    @Test
    public void compositesHalfTransparentRedOverBlue()
    {
        // An alpha of 0x80 is about half, so over opaque blue red comes to 255 × 128/255 = 128 and
        // blue to 255 × 127/255 = 127. Each is allowed 1 off for rounding.
        final int result = ColorUtils.compositeColors(0x80ff0000, 0xff0000ff);
        assertEquals(255, Color.alpha(result));
        assertEquals(128, Color.red(result), 1);
        assertEquals(127, Color.blue(result), 1);
    }
    
    @Test
    public void onlyBrightOpaqueColorsAreLight()
    {
        assertTrue(ColorUtils.isLightOpaque(Color.WHITE));
        // Bright but half-transparent white fails, so the colour must be opaque as well as light.
        // Dark grey fails even though it is opaque.
        assertFalse(ColorUtils.isLightOpaque(0x80ffffff));
        assertFalse(ColorUtils.isLightOpaque(Color.DKGRAY));
    }
}
