/*
 * Draws one tinted bar image per page in a horizontal row and makes the bars near the current
 * scroll position taller. setup must run first: it captures the layout params of a template child
 * as the pattern for every bar and then clears the row. addPage and removePage change the row one
 * bar at a time with a layout transition, while setPageCount rebuilds the row without one.
 * pageCount is kept separately from the child count, and setColor and setScrollPosition index
 * children by it, so the two must stay equal. Scrolling past either end grows the bar at the
 * opposite end.
 */
package com.pritavan.app.launcherpp.freemium.view.pageindicator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

public class PageIndicatorBars extends LinearLayout implements PageIndicator
{
    private LauncherActivity application;
    private LauncherApplication applicationContext;

    private LauncherData applicationSettings;

    /**
     * Pattern copied into each new bar's layout params; the template view it came from is removed
     * in setup.
     */
    private LinearLayout.LayoutParams barLayoutParams;

    private int pageCount;

    private Swatch color = DefaultStyles.WHITE_STYLE;

    public PageIndicatorBars(Context context)
    {
        super(context);
    }

    public PageIndicatorBars(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onAttach()
    {
    }

    @Override
    public void setup(int gravity)
    {
        // The view must be created with a LauncherActivity as its context, or these casts throw.
        application = (LauncherActivity)getContext();

        applicationContext = (LauncherApplication)((LauncherActivity)getContext()).getApplicationContext();
        applicationSettings = applicationContext.getLauncherData();

        setOrientation(HORIZONTAL);

        barLayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.id_pageindicator_bar).getLayoutParams();
        // Keeps the template's horizontal gravity bits and ORs in the caller's gravity.
        barLayoutParams.gravity = (barLayoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | gravity;

        // Removes the template child as well, so the row is empty until addPage or setPageCount
        // fills it.
        removeAllViews();
    }

    @Override
    public void onDetach()
    {
    }

    @Override
    public void addPage(int position)
    {
        // -1 means append at the end; any other value is passed straight to addView as the
        // insertion index.
        int actualPosition = position == -1 ? getChildCount() : position;

        pageCount++;

        ImageView bar = new ImageView(application);

        bar.setScaleType(ImageView.ScaleType.FIT_XY);
        bar.setImageResource(R.drawable.pageindicator_bar);
        // Each bar gets its own copy, so later changes to one bar's params don't affect the
        // template or the other bars.
        bar.setLayoutParams(new LinearLayout.LayoutParams(barLayoutParams));
        bar.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);

        // Must come before addView so the insertion is animated by the transition built from the
        // launcher data.
        TransitionManager.beginDelayedTransition(this, TransitionFactory.createDefaultTransition(applicationContext.getLauncherData()));

        addView(bar, actualPosition);
    }

    @Override
    public void removePage(int position)
    {
        // -1 means remove the last bar; any other value is the index to remove.
        int actualPosition = position == -1 ? getChildCount() - 1 : position;

        pageCount--;

        TransitionManager.beginDelayedTransition(this, TransitionFactory.createDefaultTransition(applicationContext.getLauncherData()));

        removeViewAt(actualPosition);
    }

    @Override
    public void setColor(Swatch value)
    {
        color = value;

        // Re-tints the existing bars; bars created later pick up the same colour from the color
        // field.
        for(int i = 0; i < pageCount; i++)
        {
            ImageView bar = (ImageView)getChildAt(i);

            bar.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Discards every bar and recreates value of them with the current colour, without a
     * transition.
     */
    @Override
    public void setPageCount(int value)
    {
        pageCount = value;

        removeAllViews();

        for(int i = 0; i < pageCount; i++)
        {
            ImageView bar = new ImageView(application);

            bar.setScaleType(ImageView.ScaleType.FIT_XY);
            bar.setImageResource(R.drawable.pageindicator_bar);
            bar.setLayoutParams(new LinearLayout.LayoutParams(barLayoutParams));
            bar.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);

            addView(bar);
        }
    }

    @Override
    public void setScrollPosition(float position)
    {
        // With no pages there are no bars to scale, and the method does nothing.
        if(pageCount != 0)
        {
            // One page never animates, so its single bar stays at the full 3x height.
            position = pageCount <= 1 ? 0 : position;

            for(int i = 0; i < pageCount; i++)
            {
                // position is in pages, and a bar within one page of it scales linearly from 1 up
                // to 3; at 1.25 bar 1 gets 1 + 0.75 * 2 = 2.5, bar 2 gets 1 + 0.25 * 2 = 1.5, and
                // every other bar stays at 1.
                float barHeight = position > i - 1 && position < i + 1 ? 1 + (1 - Math.min(1, Math.abs(i - position))) * 2 : 1;

                View bar = getChildAt(i);

                bar.setScaleY(barHeight);

                // Puts the pivot at the bar's layout-param height, so with an exact height the
                // bottom edge stays fixed and the bar grows upward.
                bar.setPivotY(bar.getLayoutParams().height);
            }

            // Treats the last bar as sitting at index -1 when scrolling before the first page; at
            // -0.25 it gets 1 + 0.25 * 2 = 1.5 while bar 0 gets 2.5.
            if(position < 0)
            {
                float barHeight = 1 + (1 - Math.min(1, Math.abs(-1 - position))) * 2;

                View bar = getChildAt(pageCount - 1);

                bar.setScaleY(barHeight);

                bar.setPivotY(bar.getLayoutParams().height);
            }
            else if(position > pageCount - 1)
            {
                // Treats bar 0 as sitting at index pageCount; with 4 pages and position 3.5 both
                // bar 3 and bar 0 get 1 + 0.5 * 2 = 2.
                float barHeight = 1 + (1 - Math.min(1, Math.abs(pageCount - position))) * 2;

                View bar = getChildAt(0);

                bar.setScaleY(barHeight);

                bar.setPivotY(bar.getLayoutParams().height);
            }
        }
    }
}
