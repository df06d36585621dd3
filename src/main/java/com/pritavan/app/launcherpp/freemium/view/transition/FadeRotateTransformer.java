/*
 * Transforms a pager page by its position relative to the current page, fading it while turning it
 * about its vertical centre axis. Pages at or beyond one page away get alpha, rotation and
 * translation reset and are disabled.
 */
package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

public class FadeRotateTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 9;
    }
    
    
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setAlpha(1f);
            page.setRotationY(0f);
            page.setTranslationX(0f);
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // Twenty times the larger page dimension keeps the perspective of a 90° turn mild.
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 20);
            
            // Fade and rotate the page
            page.setAlpha(1f + position);
            page.setPivotX(page.getWidth() / 2);
            page.setPivotY(page.getHeight() / 2);
            // Offsets by the fraction moved, e.g. 270 px for width 1080 at −0.25; rotationY 90 ×
            // position gives −22.5°.
            page.setTranslationX(pageWidth * -position);
            page.setRotationY(90f * position);
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 20);
            
            // Fade the page out.
            page.setAlpha(1f - position);
            page.setPivotX(page.getWidth() / 2);
            page.setPivotY(page.getHeight() / 2);
            // Mirror of the left case: at 0.25 the page is shifted −270 px for width 1080, rotated
            // +22.5° and alpha 0.75.
            page.setTranslationX(-pageWidth * position);
            page.setRotationY(90f * position);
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
