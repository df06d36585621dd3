/*
 * Draws one tinted circle image per page in a horizontal row and enlarges the circles nearest the
 * current scroll position. setup must run first: it captures the layout params of a template child
 * as the pattern for every circle and then clears the row. addPage and removePage change the row
 * one circle at a time with a layout transition, while setPageCount rebuilds it without one.
 * pageCount is tracked apart from the child count, and setColor and setScrollPosition index
 * children by it, so the two must stay equal. Scrolling past either end enlarges the circle at the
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

public class PageIndicatorCircle extends LinearLayout implements PageIndicator
{
    private LauncherActivity application;
    private LauncherApplication applicationContext;

    private LauncherData applicationSettings;

    /**
     * Pattern copied into each new circle's layout params; the template view it came from is
     * removed in setup.
     */
    private LinearLayout.LayoutParams circleLayoutParams;

    private int pageCount;

    private Swatch color = DefaultStyles.WHITE_STYLE;

    public PageIndicatorCircle(Context context)
    {
        super(context);
    }

    public PageIndicatorCircle(Context context, AttributeSet attrs)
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

        circleLayoutParams = (LinearLayout.LayoutParams)findViewById(R.id.id_pageindicator_cicle).getLayoutParams();
        // Keeps the template's horizontal gravity bits and ORs in the caller's gravity.
        circleLayoutParams.gravity = (circleLayoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | gravity;

        // Removes the template child as well, leaving the row empty until pages are added.
        removeAllViews();
    }

    @Override
    public void onDetach()
    {
    }

    @Override
    public void addPage(int position)
    {
        // -1 appends; any other value is used directly as the insertion index.
        int actualPosition = position == -1 ? getChildCount() : position;

        pageCount++;

        ImageView circle = new ImageView(application);

        circle.setImageResource(R.drawable.pageindicator_circle);
        circle.setLayoutParams(new LinearLayout.LayoutParams(circleLayoutParams));
        circle.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);

        // Starting the transition before addView animates the other circles making room for the
        // new one.
        TransitionManager.beginDelayedTransition(this, TransitionFactory.createDefaultTransition(applicationContext.getLauncherData()));

        addView(circle, actualPosition);
    }

    @Override
    public void removePage(int position)
    {
        // -1 removes the last circle; any other value is the index to remove.
        int actualPosition = position == -1 ? getChildCount() - 1 : position;

        pageCount--;

        TransitionManager.beginDelayedTransition(this, TransitionFactory.createDefaultTransition(applicationContext.getLauncherData()));

        removeViewAt(actualPosition);
    }

    @Override
    public void setColor(Swatch value)
    {
        color = value;

        // Re-tints the current circles; circles added later read the same color field.
        for(int i = 0; i < pageCount; i++)
        {
            ImageView circle = (ImageView)getChildAt(i);

            circle.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void setPageCount(int value)
    {
        // Replaces every circle with value fresh ones, without a transition.
        pageCount = value;

        removeAllViews();

        for(int i = 0; i < pageCount; i++)
        {
            ImageView circle = new ImageView(application);

            circle.setImageResource(R.drawable.pageindicator_circle);
            circle.setLayoutParams(new LinearLayout.LayoutParams(circleLayoutParams));
            circle.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);

            addView(circle);
        }
    }

    @Override
    public void setScrollPosition(float position)
    {
        // No pages means no circles to scale, so nothing happens.
        if(pageCount != 0)
        {
            // A single page is pinned to position 0, so its circle stays at the full 1.8x scale.
            position = pageCount <= 1 ? 0 : position;

            for(int i = 0; i < pageCount; i++)
            {
                // Circles within one page of position scale from 1 up to 1.8; at 2.4 circle 2 gets
                // 1 + 0.6 * 0.8 = 1.48, circle 3 gets 1 + 0.4 * 0.8 = 1.32, and the rest stay at
                // 1.
                float circleScale = position > i - 1 && position < i + 1 ? 1 + (1 - Math.min(1, Math.abs(i - position))) * 0.8f : 1;

                View circle = getChildAt(i);

                // No pivot is set, so each circle scales about its centre, which is the View
                // default.
                circle.setScaleX(circleScale);
                circle.setScaleY(circleScale);
            }

            if(position < 0)
            {
                // Before the first page, the last circle acts as index -1; at -0.5 it and circle 0
                // both get 1 + 0.5 * 0.8 = 1.4.
                float circleScale = 1 + (1 - Math.min(1, Math.abs(-1 - position))) * 0.8f;

                View bar = getChildAt(pageCount - 1);

                bar.setScaleX(circleScale);
                bar.setScaleY(circleScale);
            }
            else if(position > pageCount - 1)
            {
                // Past the last page, circle 0 acts as index pageCount, mirroring the branch
                // above.
                float circleScale = 1 + (1 - Math.min(1, Math.abs(pageCount - position))) * 0.8f;

                View bar = getChildAt(0);

                bar.setScaleX(circleScale);
                bar.setScaleY(circleScale);
            }
        }
    }
}
