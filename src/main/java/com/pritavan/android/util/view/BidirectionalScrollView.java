/*
 * Scrolls one child that can be larger than the view on both axes. Touches pass first through
 * onInterceptTouchEvent, which takes the stream once a move passes the touch slop or a down lands
 * on a running fling. onTouchEvent then turns moves into dragBy calls and a fast release into an
 * OverScroller fling, which computeScroll plays out frame by frame. Every position change goes
 * through the clamping scrollTo, so drags, flings and relayouts stay within the range set by the
 * child's laid-out size. Both touch paths share lastX, lastY and dragging; nested scrolling starts
 * with a drag, and onTouchEvent stops it on up or cancel.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout whose child may be larger than it on both axes and is scrolled by dragging and
 * flinging in any direction. Scroll that the child cannot take is handed to nested scroll parents.
 */
public class BidirectionalScrollView extends FrameLayout
{
    /**
     * Runs flings only; drags change the scroll position directly through scrollBy.
     */
    private final OverScroller scroller;
    /**
     * Pixels, scaled for the display, that a finger must move on either axis before a drag starts.
     */
    private final int touchSlop;
    /**
     * Velocities in px per second: the minimum is the bar a release must pass to fling, and the
     * maximum caps the tracker's reading.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first event onTouchEvent sees and recycled on up or cancel, so it is null
     * between gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * True once a drag owns the touch stream; both onInterceptTouchEvent and onTouchEvent read and
     * set it.
     */
    private boolean dragging;
    /**
     * Base point for the next drag delta; dragBy moves it by the whole pixels it asked for, so
     * fractions dropped by the int cast carry over to the next move.
     */
    private float lastX;
    private float lastY;
    /**
     * Filled by dispatchNestedPreScroll on each move and reused, so no array is made per event.
     */
    private final int[] scrollConsumed = new int[2];
    
    public BidirectionalScrollView(Context context)
    {
        this(context, null);
    }
    
    public BidirectionalScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BidirectionalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }
    
    /**
     * Children take the size they ask for on both axes, unbounded by this view.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed)
    {
        // The parent specs and used space are ignored, so neither this view's size nor its padding
        // limits the child.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        child.measure(unbounded(lp.width), unbounded(lp.height));
    }
    
    private static int unbounded(int size)
    {
        // A fixed width or height is kept exactly, while MATCH_PARENT and WRAP_CONTENT (both
        // negative) become UNSPECIFIED and the child sizes to its content.
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
    
    private int getScrollRangeX()
    {
        final View child = getChildCount() > 0 ? getChildAt(0) : null;
        // How far the child's width exceeds the inner width, or 0 with no child or when it fits: a
        // child 1200 wide in a 1080 view with 20 px padding on each side gives 1200 - 1040 = 160.
        return child == null ? 0 : Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }
    
    private int getScrollRangeY()
    {
        final View child = getChildCount() > 0 ? getChildAt(0) : null;
        // The vertical counterpart of getScrollRangeX, using height and top and bottom padding.
        return child == null ? 0 : Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }
    
    /**
     * The scroll position always stays within the child: 0 to child size less the view's inner
     * size on each axis.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        // With a range of 160, x = 200 becomes 160 and x = -5 becomes 0.
        super.scrollTo(Math.max(0, Math.min(x, getScrollRangeX())), Math.max(0, Math.min(y, getScrollRangeY())));
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Clamps the current position again after layout, since a smaller child or a larger view
        // can leave it past the new range.
        scrollTo(getScrollX(), getScrollY());
    }
    
    @Override
    protected int computeHorizontalScrollRange()
    {
        // Scroll bars measure the content by the child's right edge here, and by its bottom edge
        // below; without a child the default is used.
        return getChildCount() > 0 ? getChildAt(0).getRight() : super.computeHorizontalScrollRange();
    }
    
    @Override
    protected int computeVerticalScrollRange()
    {
        return getChildCount() > 0 ? getChildAt(0).getBottom() : super.computeVerticalScrollRange();
    }
    
    /**
     * Stops a running fling where it is.
     */
    public void stopScrolling()
    {
        scroller.abortAnimation();
    }
    
    @Override
    public void computeScroll()
    {
        // computeScrollOffset returns false once the fling has ended, so no more frames are asked
        // for after that.
        if (scroller.computeScrollOffset())
        {
            // Goes through the clamping scrollTo like every other move.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // awakenScrollBars returns true when it has invalidated the view; only otherwise is a
            // frame posted, so computeScroll runs again either way.
            if (!awakenScrollBars())
                postInvalidateOnAnimation();
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // Touching a running fling catches it, as a drag.
                dragging = !scroller.isFinished();
                // Aborting leaves the view where the fling had got to.
                scroller.abortAnimation();
                if (dragging)
                    startNestedScroll(SCROLL_AXIS_HORIZONTAL | SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Keeps watching moves so that a drag starting over a child is taken from that
                // child once it passes the slop.
                if (!dragging)
                    startDragPastSlop(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // True hands the rest of the gesture to onTouchEvent and sends a cancel to the children.
        return dragging;
    }
    
    private void startDragPastSlop(MotionEvent ev)
    {
        // Measured from the down point, since lastX only moves once the slop is passed, so slow
        // moves add up until they cross it.
        final float dx = ev.getX() - lastX;
        final float dy = ev.getY() - lastY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)
        {
            dragging = true;
            // The drag delta starts from here, so the slop distance itself is not scrolled.
            lastX = ev.getX();
            lastY = ev.getY();
            startNestedScroll(SCROLL_AXIS_HORIZONTAL | SCROLL_AXIS_VERTICAL);
            // Stops ancestors from taking the stream away once this drag has started.
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches onTouchEvent, which no child took, stops any fling; a drag
                // still waits for the slop.
                scroller.abortAnimation();
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is last minus current, so content follows the finger: a move from x
                // 300 to 280 gives dx 20 and scrolls 20 px right.
                if (!dragging)
                    startDragPastSlop(ev);
                else
                    dragBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                break;
            case MotionEvent.ACTION_UP:
                if (dragging)
                {
                    // Pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // Negated because scrolling runs against the finger: a finger flung down at
                    // 2000 px/s gives vy -2000, a fling toward the top.
                    final int vx = (int) -velocityTracker.getXVelocity();
                    final int vy = (int) -velocityTracker.getYVelocity();
                    // Either axis past the minimum flings on both axes, bounded to the scroll
                    // range.
                    if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity)
                    {
                        scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, getScrollRangeX(), 0, getScrollRangeY());
                        // Starts the frames in which computeScroll moves the fling.
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up reaches here as well through the fall-through, so every gesture ends the
                // nested scroll and frees the tracker.
                dragging = false;
                stopNestedScroll();
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Always consumes the event, so the gesture stays here even before the slop is passed.
        return true;
    }
    
    /**
     * Scrolls by dx, dy after nested scroll parents took their share, and hands them what is left.
     */
    private void dragBy(int dx, int dy)
    {
        if (dx == 0 && dy == 0)
            return;
        // The whole requested delta comes off the base before parents or clamping cut it, so
        // scroll lost at an edge is not asked for again on the next move.
        lastX -= dx;
        lastY -= dy;
        // Parents scroll first; their share, written into scrollConsumed, is not scrolled here.
        if (dispatchNestedPreScroll(dx, dy, scrollConsumed, null))
        {
            dx -= scrollConsumed[0];
            dy -= scrollConsumed[1];
        }
        final int oldX = getScrollX();
        final int oldY = getScrollY();
        // scrollBy goes through the clamping scrollTo, so near an edge part or all of the delta is
        // dropped.
        scrollBy(dx, dy);
        final int usedX = getScrollX() - oldX;
        final int usedY = getScrollY() - oldY;
        // What clamping dropped goes to parents as unconsumed: with dx 30 and 10 px left before
        // the edge, usedX is 10 and 20 is offered.
        dispatchNestedScroll(usedX, usedY, dx - usedX, dy - usedY, null);
        awakenScrollBars();
    }
}
