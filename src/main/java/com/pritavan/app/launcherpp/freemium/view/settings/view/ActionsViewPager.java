package com.pritavan.app.launcherpp.freemium.view.settings.view;

import android.content.Context;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;

/**
 * Lays out its children at the width of the widest one, capped at the settings screen width.
 */
public class ActionsViewPager extends ViewPager
{
    public ActionsViewPager(Context context)
    {
        super(context);
    }

    public ActionsViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 1. find maximum measured width for all children
        // 2. set the maximum measured width to the widthMeasureSpec

        int width = 0;

        for (int childIndex = 0; childIndex < getChildCount(); childIndex++)
        {
            View childView = getChildAt(childIndex);

            // Children of type PagerTitleStrip are skipped. The rest are measured at the incoming width with
            // unbounded height, so each reports its natural width.
            if (!(childView instanceof PagerTitleStrip))
            {
                childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                int measuredWidth = childView.getMeasuredWidth();
                if (measuredWidth > width)
                    width = measuredWidth;
            }
        }

        // The widest child sets the width, capped at the settings screen width and forced EXACTLY.
        // With no qualifying children the width becomes 0.
        int maxWidth = ((LauncherApplication)getContext().getApplicationContext()).getSettings().getScreenWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width > maxWidth ? maxWidth : width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
