package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

/**
 * The left page turns about its right edge and the right page about its left edge, like faces of a
 * cube.
 */
public class CubeInTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 5;
    }
    
    
    /*
     * Implements a smooth rotation of a cube effect.
     */
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        // Off-screen pages get alpha and rotation reset, so a returning page starts flat.
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // The closer camera, at 10 times the larger side, gives stronger perspective than the
            // fade and flip effects.
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 10);
            
            // Fade the page and rotate it around its right edge
            page.setAlpha(1f - position*position);
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight() / 2);
            page.setRotationY(-90f * position);
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 10);
            
            // Fade the page and rotate it around its left edge
            page.setAlpha(1f - position*position);
            page.setPivotX(0f);
            page.setPivotY(page.getHeight() / 2);
            page.setRotationY(-90f * position);
            page.setEnabled(true);
            
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setEnabled(false);
        }
    }
}
