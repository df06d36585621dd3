/*
 * Drags a BidirectionalScrollView holding a 300 x 400 child in a 100 x 100 viewport and checks
 * that both scroll offsets follow the finger and clamp at the child's far edges. Each event is
 * dispatched straight to the view with the shared down time, as one gesture.
 */
package com.pritavan.android.util.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BidirectionalScrollViewTest
{
    /**
     * Down time of the current gesture, set before its first event and reused by every event after
     * it.
     */
    private long downTime;
    
    private void touch(View view, int action, float x, float y)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }
    
    @Test
    public void dragScrollsBothAxesWithinTheChild()
    {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BidirectionalScrollView scroller = new BidirectionalScrollView(activity);
        scroller.addView(new View(activity), new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(scroller);
        scroller.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        scroller.layout(0, 0, 100, 100);
        
        downTime = SystemClock.uptimeMillis();
        touch(scroller, MotionEvent.ACTION_DOWN, 90, 90);
        touch(scroller, MotionEvent.ACTION_MOVE, 70, 70);
        // From 90, 90 to 30, 40 the finger moved 60 and 50 px, but the view scrolls 40 and 30: 20
        // px less on each axis, the size of the first move from 90 to 70.
        touch(scroller, MotionEvent.ACTION_MOVE, 30, 40);
        assertEquals(40, scroller.getScrollX());
        assertEquals(30, scroller.getScrollY());
        
        // The child is 300 x 400 in a 100 x 100 view: scrolling stops at 200, 300.
        touch(scroller, MotionEvent.ACTION_MOVE, -1000, -1000);
        // The largest offsets are child size less viewport: 300 - 100 = 200 and 400 - 100 = 300.
        assertEquals(200, scroller.getScrollX());
        assertEquals(300, scroller.getScrollY());
        // Ends the gesture the down began.
        touch(scroller, MotionEvent.ACTION_CANCEL, -1000, -1000);
    }
}
