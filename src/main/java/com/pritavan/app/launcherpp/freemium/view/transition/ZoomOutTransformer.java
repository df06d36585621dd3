package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

/**
 * Position 0 is the centred page, and -1 or 1 means fully off-screen.
 */
public class ZoomOutTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 10;
    }
    
    
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        // Scale 0 hides the page and disabling it blocks input. Pivot and translation are left as
        // they were.
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setScaleX(0f);
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // Shrink the page towards its left edge
            page.setPivotX(0);
            // The translation cancels the scroll, so the page stays in place and only shrinks. At
            // -0.25 its width is scaled to 0.75.
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(1f + position);
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            // Shrink the page towards its right edge
            page.setPivotX(page.getWidth());
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(1f - position);
            page.setEnabled(true);
            
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleX(0f);
            page.setEnabled(false);
        }
    }
}
