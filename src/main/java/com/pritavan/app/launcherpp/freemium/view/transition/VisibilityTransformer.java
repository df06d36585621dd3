package com.pritavan.app.launcherpp.freemium.view.transition;

import android.view.View;

import com.pritavan.android.util.view.PageTransformer;

/**
 * Changes no visuals. Only pages that are partly on screen accept input.
 */
public class VisibilityTransformer extends PageTransformer {
    @Override
    public void citrus() {}
    
    
    @Override
    public int getType()
    {
        return 0;
    }
    
    
    @Override
    public void transformPage(int pageWidth, int pageHeight, View page, float position) {
        // The bounds match the other transformers, so 1 and -1 both count as off-screen.
        if (position <= -1f) { // (-Infinity,-1]
            // This page is way off-screen to the left.
            page.setEnabled(false);
            
        } else if (position < 0f) { // (-1,0)
            // This page is partly on screen.
            page.setEnabled(true);
            
        } else if (position < 1f) { // [0,1)
            // This page is partly on screen.
            page.setEnabled(true);
            
        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
            page.setEnabled(false);
        }
    }
}
