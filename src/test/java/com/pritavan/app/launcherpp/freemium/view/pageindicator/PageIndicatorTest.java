/*
 * Inflates each of four page indicator layouts from its resource name, sets it up for three pages,
 * and lays it out at 300 by 40 pixels. It then reads the scale, rotation, pivot, width and
 * translation of its children at several scroll positions. show returns an indicator already
 * scrolled to position 1, and scrolled changes the position on the same view, so each check
 * follows from the previous one.
 */
package com.pritavan.app.launcherpp.freemium.view.pageindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The four indicators the settings store by layout name, inflated by that name as the desktop and
 * the paged drawer do, each marking the page under the scroll position.
 */
@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

    @Test
    public void eachIndicatorInflatedByItsStoredNameMarksTheCurrentPage() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();

        ViewGroup circles = show(activity, "pageindicator_circles");
        // At position 1 the middle circle is scaled to 1.8 and the others stay at 1. At 1.5, the
        // third circle is halfway to the current size: 1 + 0.8 × 0.5 = 1.4.
        assertEquals(1.8f, circles.getChildAt(1).getScaleX(), 1e-4f);
        assertEquals(1f, circles.getChildAt(0).getScaleX(), 1e-4f);
        assertEquals(1.4f, scrolled(circles, 1.5f).getChildAt(2).getScaleY(), 1e-4f);

        ViewGroup sticks = show(activity, "pageindicator_sticks");
        assertEquals(90f, sticks.getChildAt(1).getRotation(), 1e-4f);
        // The current stick is turned 90 degrees. At position 0.5 the second stick is half turned,
        // 45 degrees.
        assertEquals(45f, scrolled(sticks, 0.5f).getChildAt(1).getRotation(), 1e-4f);

        // Bars grow upward from their bottom edge, three times as high on the current page.
        ViewGroup bars = show(activity, "pageindicator_bars");
        View bar = bars.getChildAt(1);
        assertEquals(3f, bar.getScaleY(), 1e-4f);
        assertEquals(activity.getResources().getDisplayMetrics().density * 4, bar.getPivotY(), 1e-4f);
        assertEquals(1f, bars.getChildAt(2).getScaleY(), 1e-4f);

        // The line is a third of the width for three pages and slides along with the position.
        ViewGroup line = show(activity, "pageindicator_line");
        View current = line.findViewById(R.id.id_pageindicator_line);
        // A third of 300 px is 100 px. At position 1 the line sits at 1 × 100 = 100, and at −0.5
        // it sits at −50.
        assertEquals(100, current.getWidth());
        assertEquals(100f, current.getTranslationX(), 1e-4f);
        assertEquals(-50f, scrolled(line, -0.5f).getChildAt(0).getTranslationX(), 1e-4f);
        // The second line piece sits at 250, which is −50 plus the 300 px width.
        assertEquals(250f, line.findViewById(R.id.id_pageindicator_fakeline).getTranslationX(), 1e-4f);
    }

    private ViewGroup show(LauncherActivity activity, String name) {
        PageIndicator indicator = (PageIndicator) LayoutInflater.from(activity)
                .inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), null);
        indicator.setup(Gravity.BOTTOM);
        indicator.setColor(DefaultStyles.WHITE_STYLE);
        indicator.setPageCount(3);
        ViewGroup view = (ViewGroup) indicator;
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 40);
        shadowOf(Looper.getMainLooper()).idle();
        // The measure and layout pass is repeated after the looper drains, so that work posted
        // during the first pass has been applied before sizes and offsets are read.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 40);
        return scrolled(view, 1);
    }

    private ViewGroup scrolled(ViewGroup view, float position) {
        ((PageIndicator) view).setScrollPosition(position);
        return view;
    }
}
