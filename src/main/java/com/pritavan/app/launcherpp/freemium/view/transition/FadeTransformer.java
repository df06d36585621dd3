package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

/**
 * Pages still slide with the scroll. Only alpha changes, symmetrically on both sides.
 */
public class FadeTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 1;
    }
    
    
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        // Off-screen pages get alpha reset, so a returning page starts opaque.
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setAlpha(1f);
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // Fade the page in.
            page.setAlpha(1f - position*position);
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            // Fade the page out.
            page.setAlpha(1f - position*position);
            page.setEnabled(true);
            
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(1f);
            page.setEnabled(false);
        }
    }
}
