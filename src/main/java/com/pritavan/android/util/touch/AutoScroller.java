/*
 * Scrolls a view automatically while a touch stays near its edges; subclasses supply scrollBy and
 * the canScroll checks. onTouch turns the touch position into a per-axis velocity in pixels per
 * millisecond and hands it to Scroller2. When scrolling is possible and not yet active,
 * startScrolling runs ScrollRunnable, which each animation frame applies a ramped speed through
 * scrollBy. Lifting or cancelling the touch starts a ramp-down, and the runnable stops once that
 * finishes or nothing can scroll. The flags active, needsStart, animating and pendingCancel are
 * shared between the touch handler and the runnable.
 */
package com.pritavan.android.util.touch;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public abstract class AutoScroller implements View.OnTouchListener
{
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    
    private final View view;
    private final Scroller2 scroller = new Scroller2();
    private final Interpolator interpolator = new AccelerateInterpolator();
    
    private boolean pendingCancel;
    private boolean animating;
    private boolean active;
    /**
     * Starts false and the constructor never changes it, so setEnabled(true) is needed before
     * touches have any effect.
     */
    private boolean enabled;
    private boolean needsStart;
    private boolean consumeTouch;
    private int edgeMode;
    private float[] edgeRatio = new float[]
    { 0f, 0f };
    private float[] maxEdge = new float[]
    { Float.MAX_VALUE, Float.MAX_VALUE };
    private float[] rampUp = new float[]
    { 0f, 0f };
    private float[] minVelocity = new float[]
    { 0f, 0f };
    private float[] maxVelocity = new float[]
    { Float.MAX_VALUE, Float.MAX_VALUE };
    private int activationDelay;
    private Runnable scrollRunnable;
    private Rect tempRect = new Rect();
    private Rect scratchRect = new Rect();
    
    public AutoScroller(View view)
    {
        this.view = view;
        
        // Speeds are given in dp per second and converted to pixels. At density 2 the maximum is
        // 3150 px/s and the minimum 630 px/s, which the setters store as 3.15 and 0.63 px/ms.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int maxVelocity = (int) (1575 * metrics.density + 0.5f);
        int minVelocity = (int) (315 * metrics.density + 0.5f);
        setMaxVelocity(maxVelocity, maxVelocity);
        setMinVelocity(minVelocity, minVelocity);
        setEdgeMode(1);
        setMaxEdge(Float.MAX_VALUE, Float.MAX_VALUE);
        setEdgeRatio(0.2f, 0.2f);
        setRampUp(1f, 1f);
        // Waiting the tap timeout before the first scroll step lets a quick tap near an edge pass
        // without scrolling.
        setActivationDelay(tapTimeout);
        setRampDuration(500);
        setRampDownDuration(500);
    }
    
    private float computeEdgeScroll(float edgeRatio, float length, float maxEdge, float point)
    {
        // With length 1000 and ratio 0.2, edge is 200. A point at 50 gives 0 from the far side
        // minus 0.75 from the near side, so -0.75, which the accelerate interpolator squares to
        // -0.5625: scroll toward smaller coordinates.
        float edge = clamp(edgeRatio * length, 0, maxEdge);
        float scroll = computeEdgeFactor(length - point, edge) - computeEdgeFactor(point, edge);
        if (scroll < 0)
            scroll = -interpolator.getInterpolation(-scroll);
        else if (scroll > 0)
            scroll = interpolator.getInterpolation(scroll);
        else
            return 0f;
        return clamp(scroll, -1, 1);
    }
    
    private float computeVelocity(int index, float point, float length, float viewLength)
    {
        float velocity = 0f;
        float scroll = computeEdgeScroll(edgeRatio[index], length, maxEdge[index], point);
        if (scroll != 0)
        {
            float rampUp = this.rampUp[index];
            float minVelocity = this.minVelocity[index];
            float maxVelocity = this.maxVelocity[index];
            // rampUp is stored per millisecond of view size. With the default 1/1000 and a 1000 px
            // view, scroll -0.5625 becomes 0.5625 px/ms, is raised to the 0.63 minimum at density
            // 2, and is returned as -0.63.
            float ms = rampUp * viewLength;
            if (scroll > 0)
                velocity = clamp(scroll * ms, minVelocity, maxVelocity);
            else
                velocity = -clamp(-scroll * ms, minVelocity, maxVelocity);
        }
        return velocity;
    }
    
    private boolean shouldScroll()
    {
        Scroller2 scroller = this.scroller;
        int yDir = scroller.getYDirection();
        int xDir = scroller.getXDirection();
        // Scrolling proceeds when either axis that has a velocity can still move in its direction.
        return yDir != 0 && canScrollVertically(yDir) || xDir != 0 && canScrollHorizontally(xDir);
    }
    
    private static float clamp(float n, float my, float mx)
    {
        return n > mx ? mx : n < my ? my : n;
    }
    
    private static int clampInt(int n, int my, int mx)
    {
        return n > mx ? mx : n < my ? my : n;
    }
    
    private void startScrolling()
    {
        if (scrollRunnable == null)
            scrollRunnable = new ScrollRunnable();
        active = true;
        needsStart = true;
        // Only the first start after ACTION_DOWN waits the activation delay. animating then stays
        // true for the rest of the gesture, so later restarts run at once.
        if (!animating && activationDelay > 0)
            ViewCompat.postOnAnimationDelayed(view, scrollRunnable, activationDelay);
        else
            scrollRunnable.run();
        animating = true;
    }
    
    private void stopScrolling()
    {
        // If the runnable has not yet started the scroller, clearing active makes its pending run
        // do nothing. Otherwise the scroller switches to ramp-down and the runnable keeps stepping
        // until it ends.
        if (needsStart)
            active = false;
        else
            scroller.update();
    }
    
    private void sendCancelEvent()
    {
        long now = SystemClock.uptimeMillis();
        // The synthetic cancel makes the view drop its pending press handling once auto-scrolling
        // takes over the gesture.
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        view.onTouchEvent(e);
        e.recycle();
    }
    
    // modes 0 and 1 ramp up inside the edge (mode 1 keeps full speed past it while active),
    // mode 2 only scrolls once the point is outside the view
    private float computeEdgeFactor(float point, float edge)
    {
        float f = 0f;
        if (edge != 0)
        {
            switch (edgeMode)
            {
                case 0:
                case 1:
                    if (point < edge)
                    {
                        if (point >= 0)
                        {
                            // Point 50 with edge 200 gives 0.75. In mode 2, point -50 gives 0.25;
                            // values above 1 are clamped later in computeEdgeScroll.
                            f = 1f - point / edge;
                        }
                        else if (active && edgeMode == 1)
                        {
                            f = 1f;
                        }
                    }
                    break;
                case 2:
                    if (point < 0)
                        f = point / -edge;
                    break;
            }
        }
        return f;
    }
    
    public AutoScroller setMinVelocity(float x, float y)
    {
        minVelocity[0] = x / 1000;
        minVelocity[1] = y / 1000;
        return this;
    }
    
    public AutoScroller setMaxVelocity(float x, float y)
    {
        maxVelocity[0] = x / 1000;
        maxVelocity[1] = y / 1000;
        return this;
    }
    
    public AutoScroller setRampUp(float x, float y)
    {
        rampUp[0] = x / 1000;
        rampUp[1] = y / 1000;
        return this;
    }
    
    public AutoScroller setMaxEdge(float x, float y)
    {
        maxEdge[0] = x;
        maxEdge[1] = y;
        return this;
    }
    
    public AutoScroller setEdgeRatio(float x, float y)
    {
        edgeRatio[0] = x;
        edgeRatio[1] = y;
        return this;
    }
    
    public AutoScroller setEnabled(boolean enabled)
    {
        // Disabling during a scroll begins the ramp-down rather than halting at once.
        if (this.enabled && !enabled)
            stopScrolling();
        this.enabled = enabled;
        return this;
    }
    
    public AutoScroller setRampDuration(int duration)
    {
        scroller.setDuration(duration);
        return this;
    }

    public void citrus()
    {
    }

    public AutoScroller setRampDownDuration(int duration)
    {
        // Upper limit on the ramp-down, which otherwise lasts as long as scrolling had already
        // run.
        scroller.setMaxDuration(duration);
        return this;
    }
    
    public AutoScroller setEdgeMode(int mode)
    {
        this.edgeMode = mode;
        return this;
    }
    
    public AutoScroller setActivationDelay(int delay)
    {
        this.activationDelay = delay;
        return this;
    }
    
    public abstract void scrollBy(int x, int y);
    
    public abstract boolean canScrollHorizontally(int direction);
    
    public abstract boolean canScrollVertically(int direction);
    
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (enabled)
        {
            switch (MotionEventCompat.getActionMasked(event))
            {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN falls through to the move case after resetting the per-gesture
                    // flags, so the first touch point is evaluated too.
                    pendingCancel = true;
                    animating = false;
                case MotionEvent.ACTION_MOVE:
                    // The touched view's size sets the edge zones and the scrolled view's size
                    // sets the speed, because the listener's view argument can differ from the
                    // scrolled view.
                    float xv = computeVelocity(0, event.getX(), view.getWidth(), this.view.getWidth());
                    float yv = computeVelocity(1, event.getY(), view.getHeight(), this.view.getHeight());
                    scroller.setVelocity(xv, yv);
                    if (!active && shouldScroll())
                    {
                        startScrolling();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopScrolling();
                    break;
            }
            return consumeTouch && active;
        }
        return false;
    }
    
    /**
     * Time-based speed envelope. progress runs from 0 to 0.5 while ramping up and from the
     * mirrored point to 1 during ramp-down; easeOut maps it to a factor that rises from 0 to 1 and
     * falls back to 0.
     */
    private static class Scroller2
    {
        private float progress;
        private float velocityX;
        private float velocityY;
        private long startTime;
        private long stopTime;
        private long lastTime;
        private int rampDuration;
        private int maxDuration;
        private int scrollDuration;
        private int deltaX;
        private int deltaY;
        
        {
            startTime = Long.MIN_VALUE;
            stopTime = -1;
            lastTime = 0;
            deltaX = 0;
            deltaY = 0;
        }
        
        public Scroller2()
        {
        }
        
        private float easeOut(float t)
        {
            // A parabola with easeOut(0) = easeOut(1) = 0 and easeOut(0.5) = 1. It is symmetric,
            // so easeOut(0.2) = easeOut(0.8) = 0.64.
            return -4 * t * t + 4 * t;
        }
        
        private float computeProgress(long now)
        {
            float progress = 0f;
            if (now >= startTime)
            {
                if (stopTime < 0 || now < stopTime)
                {
                    progress = clamp((float) (now - startTime) / rampDuration, 0f, 1f) * 0.5f;
                }
                else
                {
                    // Ramp-down resumes from 1 minus the progress saved at release, which gives
                    // the same speed factor. Released at 0.2, it runs from 0.8 to 1 over
                    // scrollDuration.
                    long time = now - stopTime;
                    float p = 1f - this.progress;
                    float p2 = this.progress;
                    progress = p + clamp((float) time / scrollDuration, 0f, 1f) * p2;
                }
            }
            return progress;
        }
        
        public void start2()
        {
            startTime = AnimationUtils.currentAnimationTimeMillis();
            stopTime = -1;
            lastTime = startTime;
            progress = 0.5f;
            deltaX = 0;
            deltaY = 0;
        }
        
        public void setVelocity(float xv, float yv)
        {
            velocityX = xv;
            velocityY = yv;
        }
        
        public void setDuration(int duration)
        {
            rampDuration = duration;
        }
        
        public void update()
        {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // Ramp-down lasts as long as scrolling has run, capped at maxDuration; released after
            // 200 ms with a 500 ms cap, it lasts 200 ms. progress is computed before stopTime is
            // set, so it still takes the ramp-up branch.
            scrollDuration = clampInt((int) (now - startTime), 0, maxDuration);
            progress = computeProgress(now);
            stopTime = now;
        }
        
        public void setMaxDuration(int duration)
        {
            maxDuration = duration;
        }
        
        public boolean isFinished()
        {
            // stopTime stays -1 until update is called, so the scroller cannot finish before
            // release.
            return stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > stopTime + scrollDuration;
        }
        
        public void citrus()
        {
        }
        
        public void computeScrollDelta()
        {
            if (lastTime == 0)
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            float sc = easeOut(computeProgress(currentTime));
            long millis = currentTime - lastTime;
            lastTime = currentTime;
            // Gives the pixels for the elapsed frame. For example, 16 ms at factor 1 and 0.63
            // px/ms gives 10 after truncation, so sub-pixel remainders are dropped.
            deltaX = (int) (millis * sc * velocityX);
            deltaY = (int) (millis * sc * velocityY);
        }
        
        public int getXDirection()
        {
            // Returns the sign of the velocity. For zero velocity, 0 / 0 is NaN, which casts to 0.
            return (int) (velocityX / Math.abs(velocityX));
        }
        
        public int getYDirection()
        {
            return (int) (velocityY / Math.abs(velocityY));
        }
        
        public int getDeltaX()
        {
            return deltaX;
        }
        
        public int getDeltaY()
        {
            return deltaY;
        }
    }
    
    /**
     * Each run applies one scroll step and calls ViewCompat.postOnAnimation with itself again. active is cleared once
     * the ramp-down ends or nothing can scroll.
     */
    private class ScrollRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if (active)
            {
                if (needsStart)
                {
                    // The scroller is started on the first run, so its timing begins after any
                    // activation delay.
                    needsStart = false;
                    scroller.start2();
                }
                Scroller2 scroller = AutoScroller.this.scroller;
                if (!scroller.isFinished() && shouldScroll())
                {
                    // Sent once per gesture, just before the first actual scroll step.
                    if (pendingCancel)
                    {
                        pendingCancel = false;
                        sendCancelEvent();
                    }
                    scroller.computeScrollDelta();
                    int dx = scroller.getDeltaX();
                    int dy = scroller.getDeltaY();
                    scrollBy(dx, dy);
                    // Reposts for the next animation frame; the loop ends only through the else
                    // branch, which clears active.
                    ViewCompat.postOnAnimation(view, this);
                }
                else
                    active = false;
            }
        }

        public void citrus()
        {
        }
    }
}
