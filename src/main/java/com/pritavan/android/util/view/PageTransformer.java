package com.pritavan.android.util.view;

import android.view.View;

import com.pritavan.app.launcherpp.freemium.view.transition.CubeInTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.CubeOutTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.DepthPageTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeRotateTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeSlideTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FadeTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.FlipTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.RotateLeftTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.RotateRightTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.VisibilityTransformer;
import com.pritavan.app.launcherpp.freemium.view.transition.ZoomOutTransformer;

/**
 * A page scroll effect. position is the page's offset from the current one in page widths: 0
 * centred, -1 one page to the left, 1 one page to the right.
 */
public abstract class PageTransformer
{
    /**
     * The id under which the effect is saved and chosen in settings; fromId gives it back.
     */
    public abstract int getType();
    
    public abstract void transformPage(int pageWidth, int pageHeight, View page, float position);
    
    public void citrus()
    {
    }
    
    /**
     * A new effect of the given type; 0 and unknown types are the plain slide.
     */
    public static PageTransformer fromId(int type)
    {
        switch (type)
        {
            case 1:
                return new FadeTransformer();
            case 2:
                return new FadeSlideTransformer();
            case 3:
                return new RotateLeftTransformer();
            case 4:
                return new RotateRightTransformer();
            case 5:
                return new CubeInTransformer();
            case 6:
                return new CubeOutTransformer();
            case 7:
                return new DepthPageTransformer();
            case 8:
                return new FlipTransformer();
            case 9:
                return new FadeRotateTransformer();
            case 10:
                return new ZoomOutTransformer();
            default:
                return new VisibilityTransformer();
        }
    }
}
