package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

/**
 * This is the rotate-left effect with the rotation sign reversed: at -0.5 the page is turned -15
 * degrees.
 */
public class RotateRightTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 4;
    }
    
    
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        // Off-screen pages get alpha and rotation reset, so a returning page starts flat.
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // The camera sits at 10 times the larger page side.
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 10);
            
            // Fade the page and rotate it around its right edge
            page.setAlpha(1f - position*position);
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight() / 2);
            page.setRotationY(30f * position);
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 10);
            
            // Fade the page and rotate it around its left edge
            page.setAlpha(1f - position*position);
            page.setPivotX(0f);
            page.setPivotY(page.getHeight() / 2);
            page.setRotationY(30f * position);
            page.setEnabled(true);
            
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setEnabled(false);
        }
    }
}
