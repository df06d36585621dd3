package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

/**
 * The left page slides normally. The right page stays put underneath, shrinking and fading.
 */
public class DepthPageTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 7;
    }
    
    
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        // Off-screen pages get every property reset, so a returning page starts plain.
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setZ(0f);
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // Use the default slide transition when moving to the left page
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            // A higher Z keeps the sliding page drawn above the shrinking page.
            page.setZ(1f);
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            // Fade the page out.
            page.setAlpha(1f - position*position);
            // This cancels the scroll so the page stays under the incoming one.
            page.setTranslationX(-pageWidth * position);
            
            // Scale the page down (between 0.8 and 1) 
            page.setScaleX(0.8f + (1f - position) * 0.2f);
            page.setScaleY(0.8f + (1f - position) * 0.2f);
            page.setZ(0f);
            page.setEnabled(true);
            
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setZ(0f);
            page.setEnabled(false);
        }
    }

}
