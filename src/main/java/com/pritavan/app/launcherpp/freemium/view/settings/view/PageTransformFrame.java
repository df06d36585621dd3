/*
 * Holds two child pages side by side and passes horizontal scroll progress to a PageTransformer.
 * onLayout puts the second child one full width to the right of the first, so scrolling by the
 * frame's width slides from one to the other, and each setScrollX call gives both children their
 * fractional offset.
 */
package com.pritavan.app.launcherpp.freemium.view.settings.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.pritavan.android.util.view.PageTransformer;

public class PageTransformFrame extends FrameLayout
{
    private PageTransformer pageTransformer;

    public PageTransformFrame(Context context)
    {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        getChildAt(0).layout(l, t, r, b);
        getChildAt(1).layout(l + getMeasuredWidth(), t, r + getMeasuredWidth(), b);
    }

    public void setPageTransformer(PageTransformer pageTransformer)
    {
        this.pageTransformer = pageTransformer;
    }

    @Override
    public void setScrollX(int scrollX)
    {
        super.setScrollX(scrollX);

        if (pageTransformer != null)
        {
            int width = getWidth();
            int height = getHeight();

            if (width > 0)
            {
                int page = scrollX / width;
                // With width 1000 and scrollX 250, page is 0, the first child gets -0.25 (a
                // quarter scrolled out to the left) and the second gets 0.75.
                pageTransformer.transformPage(width, height, getChildAt(0), -((float)(scrollX - page * width)) / width);
                pageTransformer.transformPage(width, height, getChildAt(1), ((float)((page + 1) * width - scrollX)) / width);
            }
        }
    }
}
