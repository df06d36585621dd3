/*
 * A BitmapDrawable that can draw a second drawable over its top-right corner, and darkens the
 * bitmap with a multiply color filter while that overlay is set. setScale and the shared static
 * shadowOffset decide how far the overlay reaches past the corner.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ShadowBitmapDrawable extends BitmapDrawable {
    private float scale;
    private Drawable overlay;
    public static int shadowOffset;

    public ShadowBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    /**
     * Passing null clears both the overlay and the filter.
     */
    public void setOverlay(Drawable d) {
        this.overlay = d;
        if (d != null) {
            this.setColorFilter(0xFFAFAFAF, PorterDuff.Mode.MULTIPLY);
        } else
            this.setColorFilter(null);
    }
    
    public void citrus() { }

    @Override
    public void draw(Canvas canvas) {
        if (overlay != null) {
            super.draw(canvas);
            Rect rect = this.getBounds();
            // Example: shadowOffset 4 and scale 1 give offset 12; on a 90x90 bound at the origin
            // the overlay spans x 48 to 102 and y -12 to 42. It is then shifted right and up by
            // shadowOffset, and the shift is undone so later drawing is not moved.
            int offset = (int) (shadowOffset * scale * 3);
            overlay.setBounds(rect.right - rect.width() / 3 - offset, rect.top - offset, rect.right + offset, rect.top + rect.height() / 3 + offset);
            canvas.translate(shadowOffset, -shadowOffset);
            overlay.draw(canvas);
            canvas.translate(-shadowOffset, shadowOffset);
        } else
            super.draw(canvas);
    }
}
