/*
 * Exercises a PritavanDrawerLayout holding a 1000 x 800 content view and a 300 px left drawer,
 * opening and closing the drawer by call and by a drag from its edge. The drawer moves by
 * animation, so settle steps the main looper in 16 ms frames and calls computeScroll on each one
 * to apply the scroller's position. The touch helper sends each event of a gesture with the shared
 * down time and lets 10 ms pass after it.
 */
package com.pritavan.android.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PritavanDrawerLayoutTest
{
    private PritavanDrawerLayout layout;
    private View drawer;
    /**
     * Down time of the current gesture, shared by all its events.
     */
    private long downTime;
    
    @Before
    public void setUp()
    {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PritavanDrawerLayout(activity);
        layout.addView(new View(activity), new PritavanDrawerLayout.LayoutParams(1000, 800));
        // A left drawer 300 px wide whose 40 px edge stays on screen when closed, as the docks'.
        drawer = new View(activity);
        drawer.setMinimumWidth(40);
        drawer.setClickable(true);
        final PritavanDrawerLayout.LayoutParams lp = new PritavanDrawerLayout.LayoutParams(300, 800);
        lp.gravity = Gravity.LEFT;
        lp.canDrag = true;
        lp.isPassive = true;
        layout.addView(drawer, lp);
        activity.setContentView(layout);
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 800);
    }
    
    private void settle()
    {
        // 100 frames of 16 ms give the animation 1.6 seconds to finish.
        for (int frame = 0; frame < 100; frame++)
        {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
        // A last idle runs whatever is still queued once the frames are done.
        ShadowLooper.idleMainLooper();
    }
    
    private void touch(int action, float x)
    {
        layout.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 400, 0));
        // Spreads the events of a gesture 10 ms apart in time.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }
    
    @Test
    public void openAndCloseSlideTheDrawer()
    {
        // Closed, the drawer's left is 40 - 300 = -260: only its 40 px edge is on screen, spanning
        // x 0 to 40.
        assertEquals(-260, drawer.getLeft());
        layout.openDrawer(drawer);
        settle();
        assertEquals(0, drawer.getLeft());
        assertTrue(layout.isDrawerOpen(drawer));
        
        layout.closeDrawer(drawer);
        settle();
        assertEquals(-260, drawer.getLeft());
        assertFalse(layout.isDrawerOpen(drawer));
    }
    
    @Test
    public void draggingFromTheEdgeOpensTheDrawerPastHalfway()
    {
        downTime = SystemClock.uptimeMillis();
        // The down at x 10 lands on that 40 px visible edge.
        touch(MotionEvent.ACTION_DOWN, 10);
        // Moves in 20 px steps from 30 to 250, twelve events in all.
        for (int x = 30; x <= 250; x += 20)
            touch(MotionEvent.ACTION_MOVE, x);
        // Before release the drawer must have followed the finger to within 100 px of fully open.
        assertTrue("dragged to " + drawer.getLeft(), drawer.getLeft() > -100);
        touch(MotionEvent.ACTION_UP, 250);
        settle();
        // Released with most of the drawer out, it settles fully open at left 0.
        assertEquals(0, drawer.getLeft());
        assertTrue(layout.isDrawerOpen(drawer));
    }
}
