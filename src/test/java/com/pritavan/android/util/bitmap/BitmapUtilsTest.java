/*
 * Checks that BitmapUtils fits a wide drawable and a tall bitmap into a 96 px square. Each keeps
 * its aspect ratio, is centred, and leaves transparent bands on its shorter side. Native graphics
 * mode lets getPixel read what was really drawn.
 */
package com.pritavan.android.util.bitmap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest
{
    @Test
    public void iconsFitTheSquareCentredWithTheirAspectRatio()
    {
        final ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(200);
        wide.setIntrinsicHeight(100);
        wide.getPaint().setColor(Color.RED);
        final Bitmap fromDrawable = BitmapUtils.toBitmap(wide, 96, null);
        assertEquals(96, fromDrawable.getHeight());
        // 96 x 48, 24 px from the top.
        assertEquals(0, fromDrawable.getPixel(48, 20));
        // The red band covers rows 24 to 71. Rows 26 and 70 lie inside it and rows 20 and 75 lie
        // outside, each a few pixels from an edge.
        assertEquals(Color.RED, fromDrawable.getPixel(48, 26));
        assertEquals(Color.RED, fromDrawable.getPixel(48, 70));
        assertEquals(0, fromDrawable.getPixel(48, 75));
        
        final Bitmap tall = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.BLUE);
        // The 50 x 100 bitmap scales to 48 x 96 and starts at (96 - 48) / 2 = 24. Columns 24 to 71
        // are blue and the sides stay transparent (0).
        final Bitmap fromBitmap = BitmapUtils.fromBitmap(tall, 96, null);
        assertEquals(0, fromBitmap.getPixel(20, 48));
        assertEquals(Color.BLUE, fromBitmap.getPixel(26, 48));
        assertEquals(Color.BLUE, fromBitmap.getPixel(70, 48));
        assertEquals(0, fromBitmap.getPixel(75, 48));
    }
}
