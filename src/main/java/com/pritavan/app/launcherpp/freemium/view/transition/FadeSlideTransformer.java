package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

/**
 * Pages stay put while cross-fading. At position 0.3 the page is held in place at alpha 0.7.
 */
public class FadeSlideTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 2;
    }
    
    
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        // Off-screen pages get their alpha and shift reset, so a returning page starts plain.
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // Fade the page in
            page.setAlpha(1f + position);
            page.setTranslationX(pageWidth * -position);
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            // Fade the page out.
            page.setAlpha(1f - position);
            page.setTranslationX(-pageWidth * position);
            page.setEnabled(true);
            
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setTranslationX(0f);
            page.setEnabled(false);
        }
    }
}
