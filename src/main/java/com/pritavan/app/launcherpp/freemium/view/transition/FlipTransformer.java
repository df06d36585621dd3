/*
 * Transforms a pager page by position so that neighbours flip about their vertical centre axis,
 * each visible only during the half of the swipe nearest the centre. Pages at or beyond one page
 * away are reset and disabled.
 */
package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

public class FlipTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 8;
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
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 20);
            
            // Fade the page in and flip it
            page.setAlpha((0.5f + position)*2f);
            page.setPivotX(page.getWidth() / 2);
            page.setPivotY(page.getHeight() / 2);
            page.setTranslationX(pageWidth * -position);
            // −180 × position capped at 90: −0.25 gives −45°, and from −0.5 outward the page stays
            // edge-on at −90°.
            page.setRotationY(-Math.min(90f, -180f * position));
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            page.setCameraDistance(Math.max(pageWidth, pageHeight) * 20);
            
            // Fade the page out.
            page.setAlpha((0.5f - position)*2f);
            page.setPivotX(page.getWidth() / 2);
            page.setPivotY(page.getHeight() / 2);
            page.setTranslationX(-pageWidth * position);
            // Mirror of the left case: 0.25 gives +45° and alpha 0.5; at 0.5 and beyond the page
            // is edge-on at 90° with alpha 0 or less.
            page.setRotationY(-Math.max(-90f, -180f * position));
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
