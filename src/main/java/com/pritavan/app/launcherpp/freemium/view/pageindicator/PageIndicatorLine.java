/*
 * Shows the current page as a single line one page-width wide, which slides across the indicator
 * as the scroll position changes. A second copy, the fake line, covers the part of the line that
 * runs past either end, so the line seems to wrap around. setup must run first: it binds both
 * views, sets their 2.5 dp height and gravity, and hides them 1 dp low; onAttach and onDetach then
 * fade them in and out. Page-count changes and size changes recompute the page width, and every
 * path ends in updateTranslation, which places both lines from the stored scrollPosition.
 */
package com.pritavan.app.launcherpp.freemium.view.pageindicator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

public class PageIndicatorLine extends FrameLayout implements PageIndicator
{
    private LauncherActivity application;
    private LauncherApplication applicationContext;

    private LauncherData applicationSettings;

    private ImageView lineView;
    /**
     * Second copy of the line that draws whatever part of it lies past one end of the indicator.
     */
    private ImageView fakeLineView;

    private FrameLayout.LayoutParams lineParams;
    private FrameLayout.LayoutParams fakeLineParams;

    private int pageCount;
    /**
     * Last position given to setScrollPosition, kept so a width change can re-place the lines
     * without a new scroll event.
     */
    private float scrollPosition;

    private Swatch color = DefaultStyles.WHITE_STYLE;

    public PageIndicatorLine(Context context)
    {
        super(context);
    }

    public PageIndicatorLine(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Reverses the start state set in setup: a fade in while dropping the 1dp offset.
     */
    @Override
    public void onAttach()
    {
        lineView.animate().alpha(1).translationY(0).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
        fakeLineView.animate().alpha(1).translationY(0).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
    }

    @Override
    public void setup(int gravity)
    {
        application = (LauncherActivity)getContext();

        applicationContext = (LauncherApplication)((LauncherActivity)getContext()).getApplicationContext();
        applicationSettings = applicationContext.getLauncherData();

        lineView = (ImageView)findViewById(R.id.id_pageindicator_line);
        lineView.setAlpha(0);
        // Both lines start invisible and 1 dp low, the state that onAttach animates away and
        // onDetach returns to.
        lineView.setTranslationY(applicationContext.getSettings().dpToPx(1));

        fakeLineView = (ImageView)findViewById(R.id.id_pageindicator_fakeline);
        fakeLineView.setAlpha(0);
        fakeLineView.setTranslationY(applicationContext.getSettings().dpToPx(1));

        lineParams = (FrameLayout.LayoutParams)lineView.getLayoutParams();
        lineParams.height = applicationContext.getSettings().dpToPx(2.5f);
        // Keeps the view's horizontal gravity bits and ORs in the caller's gravity, which sets the
        // line's vertical placement.
        lineParams.gravity = (lineParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | gravity;

        fakeLineParams = (FrameLayout.LayoutParams)fakeLineView.getLayoutParams();
        fakeLineParams.height = applicationContext.getSettings().dpToPx(2.5f);
        fakeLineParams.gravity = (fakeLineParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | gravity;
    }

    @Override
    public void onDetach()
    {
        // Fades both lines back out to the hidden, 1 dp lowered state that setup started from.
        lineView.animate().alpha(0).translationY(applicationContext.getSettings().dpToPx(1)).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
        fakeLineView.animate().alpha(0).translationY(applicationContext.getSettings().dpToPx(1)).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
    }

    @Override
    public void addPage(int position)
    {
        int actualPosition = position == -1 ? getChildCount() : position;

        pageCount++;

        // Only the count matters here, because the line's width depends on pageCount and not on
        // which page changed.
        updateWidths(getWidth());
    }

    @Override
    public void removePage(int position)
    {
        int actualPosition = position == -1 ? getChildCount() - 1 : position;

        pageCount--;

        updateWidths(getWidth());
    }

    @Override
    protected void onSizeChanged(final int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Posting to the next animation frame moves the requestLayout in updateWidths out of the
        // layout pass that is reporting the size change.
        application.getDragLayer().postOnAnimation(new Runnable()
        {
            @Override
            public void run()
            {
                updateWidths(width);
            }
        });
    }

    private void updateWidths(int width)
    {
        // Integer page width, for example 1080 / 4 = 270; a zero width or zero pages falls back to
        // 1 px, which also avoids dividing by zero.
        int pageWidth = width == 0 || pageCount == 0 ? 1 : width / pageCount;

        lineParams.width = pageWidth;
        fakeLineParams.width = pageWidth;

        // The width change only takes effect after a new layout pass.
        requestLayout();

        updateTranslation(width);
    }

    private void updateTranslation(int width)
    {
        int pageWidth = width == 0 || pageCount == 0 ? 1 : width / pageCount;

        // The line's left edge sits scrollPosition pages in; with 270 px pages, position 1.5 gives
        // 405.
        float lineTranslation = scrollPosition * pageWidth;

        lineView.setTranslationX(lineTranslation);

        // The fake line shows the wrapped-around part when scrolling past the first or last page
        if(lineTranslation < 0)
        {
            // Before the first page, the overhang reappears at the right; with 4 pages of 270 px,
            // position -0.25 gives -67.5, so the fake line starts at 1012.5 and shows the last
            // 67.5 px.
            fakeLineView.setTranslationX(lineTranslation + pageWidth * pageCount);
        }
        else if(lineTranslation >= (pageCount - 1) * pageWidth)
        {
            // At or past the last page, the overhang reappears at the left; position 3.25 gives
            // 877.5, so the fake line starts at 877.5 - 810 - 270 = -202.5 and shows 67.5 px from
            // the left edge. Exactly on the last page it lands at -270, out of sight.
            fakeLineView.setTranslationX(lineTranslation - pageWidth * (pageCount - 1) + -pageWidth);
        }
        else
        {
            // Otherwise the fake line is parked one page width to the left, just outside the
            // indicator.
            fakeLineView.setTranslationX(-pageWidth);
        }
    }

    @Override
    public void setColor(Swatch value)
    {
        color = value;

        lineView.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);
        // Both lines are tinted the same, so the wrapped part matches the main line.
        fakeLineView.setColorFilter(color.resolveColor(applicationContext), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setPageCount(int value)
    {
        pageCount = value;

        // Rebuilds nothing; only the line width and placement change.
        updateWidths(getWidth());
    }

    @Override
    public void setScrollPosition(float position)
    {
        // With zero or one page the line stays at the start and never wraps.
        position = pageCount <= 1 ? 0 : position;

        scrollPosition = position;

        updateTranslation(getWidth());
    }
}
