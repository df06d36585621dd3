/*
 * Checks that every PageTransformer id from 0 to 10 maps back to the same type, and that scrolling
 * a PageTransformFrame by a quarter of its width applies the fade effect to both of its pages.
 */
package com.pritavan.android.util.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import com.pritavan.app.launcherpp.freemium.view.settings.view.PageTransformFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTransformerTest
{
    @Test
    public void everySavedTypeGivesItsEffectBack()
    {
        // A stored id must give back the same effect type through fromId.
        for (int type = 0; type <= 10; type++)
            assertEquals(type, PageTransformer.fromId(type).getType());
    }
    
    @Test
    public void scrollingAPreviewFrameFadesBothPages()
    {
        final PageTransformFrame frame = new PageTransformFrame(RuntimeEnvironment.getApplication());
        final View first = new View(frame.getContext());
        final View second = new View(frame.getContext());
        frame.addView(first);
        frame.addView(second);
        frame.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        frame.layout(0, 0, 400, 300);
        // Id 1 is the fade, as the expected alphas below show.
        frame.setPageTransformer(PageTransformer.fromId(1));
        
        // 100 px is a quarter of the 400 px frame width.
        frame.setScrollX(100);
        // Fade: alpha 1 - position², the first page at -0.25, the second at 0.75.
        assertEquals(0.9375f, first.getAlpha(), 1e-4f);
        // 1 - 0.75² = 1 - 0.5625 = 0.4375, against 1 - 0.25² = 0.9375 for the first page.
        assertEquals(0.4375f, second.getAlpha(), 1e-4f);
    }
}
