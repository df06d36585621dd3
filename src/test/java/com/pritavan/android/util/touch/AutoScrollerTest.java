/*
 * Drives an AutoScroller attached to a ScrollView 500 px tall over 5000 px of rows: a touch held
 * near the bottom edge must scroll the list down while the main looper runs, and after the release
 * the position must stop changing. The main looper is advanced by hand, so the scroller's posted
 * frames run only inside the idleMainLooper calls.
 */
package com.pritavan.android.util.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoScrollerTest
{
    @Test
    public void scrollsWhileTheTouchIsNearTheBottomEdgeAndStopsOnRelease()
    {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ScrollView list = new ScrollView(activity);
        final LinearLayout rows = new LinearLayout(activity);
        rows.addView(new View(activity), new LinearLayout.LayoutParams(100, 5000));
        list.addView(rows);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // Measured and laid out by hand so the list has its 100 x 500 bounds, and 5000 - 500 =
        // 4500 px of scroll range, before any touch.
        list.layout(0, 0, 100, 500);
        
        // Set up as the drawer settings' tag list sets it up.
        final AutoScroller scroller = new AutoScroller(list)
        {
            // The overrides route scrolling and the vertical check to the list itself and refuse
            // every horizontal scroll.
            @Override
            public void scrollBy(int x, int y)
            {
                list.scrollBy(x, y);
            }
            
            @Override
            public boolean canScrollHorizontally(int direction)
            {
                return false;
            }
            
            @Override
            public boolean canScrollVertically(int direction)
            {
                return list.canScrollVertically(direction);
            }
        };
        // The chain configures the scroller before any touch and enables it last.
        scroller.setActivationDelay(0).setEdgeMode(1).setMaxVelocity(1500f, 1500f).setRampDownDuration(200)
                .setRampDuration(200).setEnabled(true);
        
        final long now = SystemClock.uptimeMillis();
        // A down at y 490 lies 10 px above the bottom of the 500 px list.
        scroller.onTouch(list, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 490, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        final int scrolled = list.getScrollY();
        // Half a second of frames must move the list by more than 50 px.
        assertTrue("scrolled " + scrolled, scrolled > 50);
        
        // The up keeps the down's time, as the end of the same gesture.
        scroller.onTouch(list, MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 490, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        final int settled = list.getScrollY();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After a full second of ramp-down the position must hold across a further 500 ms, showing
        // scrolling has stopped.
        assertEquals(settled, list.getScrollY());
    }
}
