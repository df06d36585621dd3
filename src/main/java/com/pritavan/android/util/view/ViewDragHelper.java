/*
 * Tracks each pointer by id in parallel arrays, recording where it went down, where it last was,
 * which edges it began near and which edge drags it started or had locked. The parent's
 * onInterceptTouchEvent feeds shouldInterceptTouchEvent and its onTouchEvent feeds
 * processTouchEvent; both capture a child once a touch passes the slop on an axis where the
 * callback gives a drag range. Moves are then handed to the parent, and release passes the
 * velocity to DragCallback.onViewReleased, which may call settleCapturedViewAt. After that, or
 * after smoothSlideViewTo, the parent's computeScroll must call continueSettling on each frame
 * until it returns false. dragState runs through idle, dragging and settling, and returning to
 * idle drops the captured view.
 */
package com.pritavan.android.util.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import java.util.Arrays;

/**
 * Drags and settles the drawers of a PritavanDrawerLayout, one helper per edge. It works as the
 * support library's ViewDragHelper, and in addition: a DragFilter picks the children that may be
 * found under a touch (so a drawer below a content child can still be grabbed), the edge size and
 * the drag state can be set, and a drawer moved by nested scrolling can be settled.
 */
public class ViewDragHelper
{
    /**
     * Marks no pointer: smoothSlideViewTo and settleDrawer capture with it, and isPointerDown
     * treats it as not down.
     */
    public static final int INVALID_POINTER = -1;
    /**
     * Drag states, reported through DragCallback.onViewDragStateChanged whenever setDragState
     * changes them.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    /**
     * Bit flags, combined in trackingEdges and in the per-pointer edge arrays.
     */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;
    
    /**
     * Default width of the edge zone before density scaling; setEdgeSize replaces the scaled
     * value.
     */
    private static final int EDGE_SIZE = 20; // dp
    /**
     * Settle time for an unflung move of no distance; a move across the whole drag range doubles
     * it.
     */
    private static final int BASE_SETTLE_DURATION = 256; // ms
    private static final int MAX_SETTLE_DURATION = 600; // ms
    
    /**
     * Quintic ease-out, 1 + (t - 1)^5: fast at the start and flat at the end, so t = 0.5 already
     * gives 0.96875.
     */
    private static final Interpolator quinticInterpolator = new Interpolator()
    {
        @Override
        public float getInterpolation(float t)
        {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    
    /**
     * Chooses which children the helper may find under a touch.
     */
    public interface DragFilter
    {
        /**
         * Asked only by findTopChildUnder; a null filter lets every child through.
         */
        boolean isDragEnabled(View child);
        
        default void citrus()
        {
        }
    }
    
    /**
     * The drag rules and notifications for one helper.
     */
    public abstract static class DragCallback
    {
        /**
         * settleDrawer calls this with INVALID_POINTER, when no touch is involved.
         */
        public abstract boolean tryCaptureView(View child, int pointerId);
        
        public void onViewDragStateChanged(int state)
        {
        }
        
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
        {
        }
        
        public void onViewCaptured(View capturedChild, int activePointerId)
        {
        }
        
        public void onViewReleased(View releasedChild, float xvel, float yvel)
        {
        }
        
        public void onEdgeTouched(int edgeFlags, int pointerId)
        {
        }
        
        /**
         * True stops an edge drag that started more across the edge than along it.
         */
        public boolean onEdgeLock(int edgeFlags)
        {
            return false;
        }
        
        public void onEdgeDragStarted(int edgeFlags, int pointerId)
        {
        }
        
        /**
         * 0 means the child cannot move on that axis; checkTouchSlop then ignores that axis, and a
         * child with 0 on both axes is never captured by a drag.
         */
        public int getViewHorizontalDragRange(View child)
        {
            return 0;
        }
        
        public int getViewVerticalDragRange(View child)
        {
            return 0;
        }
        
        /**
         * Returns the left the child may take for a proposed left; the default 0 holds it at the
         * parent's left. shouldInterceptTouchEvent compares the result with the current left to
         * see whether a drag would move the view at all.
         */
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            return 0;
        }
        
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            return 0;
        }
        
        public void citrus()
        {
        }
    }
    
    /**
     * The layout whose children are dragged; captureChildView accepts only its direct children.
     */
    private final PritavanDrawerLayout parent;
    private final DragCallback callback;
    private final OverScroller scroller;
    /**
     * One of the STATE_ values, changed only through setDragState so the callback hears every
     * change.
     */
    private int dragState;
    /**
     * Set in the constructor, then scaled by create's sensitivity.
     */
    private int touchSlop;
    private int edgeSize;
    /**
     * Edges whose touches and drags are reported; 0, the starting value, reports none.
     */
    private int trackingEdges;
    private float minVelocity;
    private final float maxVelocity;
    /**
     * The child being dragged or settled; null when idle.
     */
    private View capturedView;
    /**
     * Pointer that drives the drag; INVALID_POINTER after a capture or slide made without a touch.
     */
    private int activePointerId = INVALID_POINTER;
    /**
     * True only during the onViewReleased call, the one window in which settleCapturedViewAt may
     * be used.
     */
    private boolean releaseInProgress;
    /**
     * Kept for settleCapturedViewAt, which takes no velocity of its own.
     */
    private float releaseXVelocity;
    private float releaseYVelocity;
    private VelocityTracker velocityTracker;
    
    /**
     * Indexed by pointer id and grown by saveInitialMotion to fit the largest id seen; an entry
     * counts only while the id's bit is set in pointersDown.
     */
    private float[] initialMotionX = new float[0];
    private float[] initialMotionY = new float[0];
    private float[] lastMotionX = new float[0];
    private float[] lastMotionY = new float[0];
    private int[] initialEdgesTouched = new int[0];
    private int[] edgeDragsInProgress = new int[0];
    private int[] edgeDragsLocked = new int[0];
    /**
     * One bit per pointer id, set while that pointer is down.
     */
    private int pointersDown;
    
    /**
     * Posted by continueSettling(true) to go idle after the current call; setDragState removes any
     * pending post, so a newer state is not overwritten by it.
     */
    private final Runnable setIdleRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            setDragState(STATE_IDLE);
        }
    };
    
    /**
     * sensitivity divides the touch slop: 2 halves it.
     */
    public static ViewDragHelper create(PritavanDrawerLayout parent, float sensitivity, DragCallback callback)
    {
        final ViewDragHelper helper = new ViewDragHelper(parent, callback);
        // With a slop of 24, sensitivity 2 gives 12; a sensitivity below 1 raises it, and the
        // result is truncated to whole pixels.
        helper.touchSlop = (int) (helper.touchSlop * (1 / sensitivity));
        return helper;
    }
    
    private ViewDragHelper(PritavanDrawerLayout parent, DragCallback callback)
    {
        this.parent = parent;
        this.callback = callback;
        final ViewConfiguration configuration = ViewConfiguration.get(parent.getContext());
        // 20 dp at density 3 gives 60 px, rounded to the nearest pixel.
        edgeSize = (int) (EDGE_SIZE * parent.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        // The settle animation follows the quintic ease-out.
        scroller = new OverScroller(parent.getContext(), quinticInterpolator);
    }
    
    public void setMinVelocity(float minVelocity)
    {
        this.minVelocity = minVelocity;
    }
    
    /**
     * edgeFlags: EDGE_LEFT, EDGE_RIGHT, EDGE_TOP, EDGE_BOTTOM or'ed together.
     */
    public void setEdgeTrackingEnabled(int edgeFlags)
    {
        trackingEdges = edgeFlags;
    }
    
    /**
     * How far in from its edge, in px, a touch counts as an edge touch.
     */
    public void setEdgeSize(int size)
    {
        edgeSize = size;
    }
    
    public int getTouchSlop()
    {
        return touchSlop;
    }
    
    public int getDragState()
    {
        return dragState;
    }
    
    public View getCapturedView()
    {
        return capturedView;
    }
    
    /**
     * Makes childView, a child of the parent, the dragged view.
     */
    public void captureChildView(View childView, int activePointerId)
    {
        if (childView.getParent() != parent)
            throw new IllegalArgumentException("captureChildView: " + childView + " is not a child of " + parent);
        capturedView = childView;
        this.activePointerId = activePointerId;
        // The callback hears of the capture before the state change.
        callback.onViewCaptured(childView, activePointerId);
        setDragState(STATE_DRAGGING);
    }
    
    public void cancel()
    {
        // dragState and capturedView are left alone, so a running settle keeps going.
        activePointerId = INVALID_POINTER;
        clearMotionHistory();
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * Animates child to the given position; continueSettling moves it on each frame. Returns false
     * when it is there already.
     */
    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop)
    {
        // Replaces any captured view and drops its pointer, so the slide is not tied to a touch.
        capturedView = child;
        activePointerId = INVALID_POINTER;
        // Zero velocity makes the duration depend on distance only.
        final boolean sliding = forceSettleCapturedViewAt(finalLeft, finalTop, 0, 0);
        // When the child is already in place and the helper was idle, setDragState saw no change
        // and so kept the capture; it is cleared here.
        if (!sliding && dragState == STATE_IDLE && capturedView != null)
            capturedView = null;
        return sliding;
    }
    
    /**
     * Settles the released view at the given position with the release velocity. Only valid
     * inside DragCallback.onViewReleased.
     */
    public boolean settleCapturedViewAt(int finalLeft, int finalTop)
    {
        if (!releaseInProgress)
            throw new IllegalStateException("Cannot settleCapturedViewAt outside of a call to DragCallback.onViewReleased");
        // Velocities are truncated to whole px per second.
        return forceSettleCapturedViewAt(finalLeft, finalTop, (int) releaseXVelocity, (int) releaseYVelocity);
    }
    
    /**
     * Releases this edge's drawer, which nested scrolling moved without a capture, with the given
     * velocity, so the callback settles it open or closed.
     */
    public void settleDrawer(float xvel, float yvel)
    {
        // Without a capture, the topmost child the callback accepts is captured, which sets the
        // state to dragging, so dispatchViewReleased ends at idle unless the callback starts a
        // settle.
        if (capturedView == null)
        {
            for (int i = parent.getChildCount() - 1; i >= 0; i--)
            {
                final View child = parent.getChildAt(i);
                if (callback.tryCaptureView(child, INVALID_POINTER))
                {
                    captureChildView(child, INVALID_POINTER);
                    break;
                }
            }
        }
        // Nothing is released when no child was accepted.
        if (capturedView != null)
            dispatchViewReleased(xvel, yvel);
    }
    
    private boolean forceSettleCapturedViewAt(int finalLeft, int finalTop, int xvel, int yvel)
    {
        final int startLeft = capturedView.getLeft();
        final int startTop = capturedView.getTop();
        final int dx = finalLeft - startLeft;
        final int dy = finalTop - startTop;
        // Nothing to animate: any running settle stops and the helper goes idle, which also drops
        // the capture.
        if (dx == 0 && dy == 0)
        {
            scroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        // The scroller's x and y stand for the view's left and top, which continueSettling copies
        // to the view.
        scroller.startScroll(startLeft, startTop, dx, dy, computeSettleDuration(capturedView, dx, dy, xvel, yvel));
        setDragState(STATE_SETTLING);
        return true;
    }
    
    private int computeSettleDuration(View child, int dx, int dy, int xvel, int yvel)
    {
        // Velocities below the minimum count as 0, so a slow release is timed by distance.
        xvel = (int) clampMag(xvel, minVelocity, maxVelocity);
        yvel = (int) clampMag(yvel, minVelocity, maxVelocity);
        final int absDx = Math.abs(dx);
        final int absDy = Math.abs(dy);
        final int absXVel = Math.abs(xvel);
        final int absYVel = Math.abs(yvel);
        final int addedVel = absXVel + absYVel;
        final int addedDistance = absDx + absDy;
        // Each axis weighs by its share of the velocity, or of the distance when not flung.
        final float xweight = xvel != 0 ? (float) absXVel / addedVel : (float) absDx / addedDistance;
        final float yweight = yvel != 0 ? (float) absYVel / addedVel : (float) absDy / addedDistance;
        // Each axis is timed against its own drag range from the callback; with dx 300, dy 0 and
        // no velocity, xweight is 1 and yweight 0, so the x duration is the result.
        final int xduration = computeAxisDuration(dx, xvel, callback.getViewHorizontalDragRange(child));
        final int yduration = computeAxisDuration(dy, yvel, callback.getViewVerticalDragRange(child));
        return (int) (xduration * xweight + yduration * yweight);
    }
    
    /**
     * A fling takes as long as its distance needs at its velocity (times 4, so it eases out); else
     * 256 ms, up to twice that for a move across the whole range. At most 600 ms.
     */
    private int computeAxisDuration(int delta, int velocity, int motionRange)
    {
        // An axis that does not move adds nothing, whatever its weight.
        if (delta == 0)
            return 0;
        final int width = parent.getWidth();
        final int halfWidth = width / 2;
        // The move as a share of the parent's width, capped at 1, then eased by a sine so short
        // and long flings differ less in time.
        final float distanceRatio = Math.min(1f, (float) Math.abs(delta) / width);
        final float distance = halfWidth + halfWidth * (float) Math.sin((distanceRatio - 0.5f) * 0.3f * Math.PI / 2);
        final int duration;
        velocity = Math.abs(velocity);
        // Width 1000 and delta 500 give ratio 0.5, a sine term of 0 and distance 500; at 5000 px/s
        // that is 4 * 100 = 400 ms, at 2000 px/s 1000 ms capped to 600. Unflung, delta 150 over a
        // range of 300 gives (0.5 + 1) * 256 = 384 ms.
        if (velocity > 0)
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        else
            duration = (int) (((float) Math.abs(delta) / motionRange + 1) * BASE_SETTLE_DURATION);
        return Math.min(duration, MAX_SETTLE_DURATION);
    }
    
    /**
     * 0 below absMin, absMax with value's sign above absMax, else value.
     */
    private static float clampMag(float value, float absMin, float absMax)
    {
        // With min 100 and max 8000: 50 gives 0, -9000 gives -8000, and 3000 stays 3000.
        final float absValue = Math.abs(value);
        if (absValue < absMin)
            return 0;
        if (absValue > absMax)
            return value > 0 ? absMax : -absMax;
        return value;
    }
    
    /**
     * Moves a settling view one frame on; call it from computeScroll. Returns true while it is
     * still settling. With deferCallbacks the switch to idle is posted, not made inside the call.
     */
    public boolean continueSettling(boolean deferCallbacks)
    {
        // Does nothing unless settling, so it can be called on every computeScroll.
        if (dragState == STATE_SETTLING)
        {
            boolean keepGoing = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();
            // Offsets by the gap from the view's actual position, so anything else that moved the
            // view is brought back onto the scroller's path.
            final int dx = x - capturedView.getLeft();
            final int dy = y - capturedView.getTop();
            if (dx != 0)
                capturedView.offsetLeftAndRight(dx);
            if (dy != 0)
                capturedView.offsetTopAndBottom(dy);
            if (dx != 0 || dy != 0)
                callback.onViewPositionChanged(capturedView, x, y, dx, dy);
            // Ends the settle as soon as the view is at the final point, even if the scroller's
            // time has not run out, so no frames are spent standing still.
            if (keepGoing && x == scroller.getFinalX() && y == scroller.getFinalY())
            {
                scroller.abortAnimation();
                keepGoing = false;
            }
            if (!keepGoing)
            {
                // Deferring keeps the idle callback out of the current call; the post is dropped
                // if the state changes first.
                if (deferCallbacks)
                    parent.post(setIdleRunnable);
                else
                    setDragState(STATE_IDLE);
            }
        }
        // True while settling; after a deferred finish it stays true until the posted runnable
        // runs.
        return dragState == STATE_SETTLING;
    }
    
    private void dispatchViewReleased(float xvel, float yvel)
    {
        // The flag lets settleCapturedViewAt run only inside the callback.
        releaseInProgress = true;
        releaseXVelocity = xvel;
        releaseYVelocity = yvel;
        callback.onViewReleased(capturedView, xvel, yvel);
        releaseInProgress = false;
        // A callback that started a settle has moved the state to settling, which stays; otherwise
        // the drag ends at idle here.
        if (dragState == STATE_DRAGGING)
            setDragState(STATE_IDLE);
    }
    
    public void setDragState(int state)
    {
        // Any pending deferred idle is dropped first, so the state set now is not undone by it
        // later.
        parent.removeCallbacks(setIdleRunnable);
        if (dragState != state)
        {
            dragState = state;
            callback.onViewDragStateChanged(state);
            // Reaching idle forgets the captured view; going from dragging to settling keeps it.
            if (dragState == STATE_IDLE)
                capturedView = null;
        }
    }
    
    /**
     * The topmost child under the point that the filter (if any) lets be dragged.
     */
    public View findTopChildUnder(int x, int y, DragFilter filter)
    {
        // Walks from the last child, the one drawn on top, downward; a child the filter rejects is
        // skipped, so one beneath it can still be found.
        for (int i = parent.getChildCount() - 1; i >= 0; i--)
        {
            final View child = parent.getChildAt(i);
            if (isViewUnder(child, x, y) && (filter == null || filter.isDragEnabled(child)))
                return child;
        }
        return null;
    }
    
    private static boolean isViewUnder(View view, int x, int y)
    {
        // Right and bottom are exclusive, and x and y are taken in the parent's coordinates, as
        // the children's left and top are.
        return view != null && x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }
    
    private boolean tryCaptureViewForDrag(View toCapture, int pointerId)
    {
        // The same view under the same pointer is already held, and the callback is not asked
        // again.
        if (toCapture == capturedView && activePointerId == pointerId)
            return true;
        if (toCapture != null && callback.tryCaptureView(toCapture, pointerId))
        {
            activePointerId = pointerId;
            captureChildView(toCapture, pointerId);
            return true;
        }
        return false;
    }
    
    /**
     * Past the touch slop along an axis the child can be dragged on (both axes: by distance).
     */
    private boolean checkTouchSlop(View child, float dx, float dy)
    {
        if (child == null)
            return false;
        final boolean horizontal = callback.getViewHorizontalDragRange(child) > 0;
        final boolean vertical = callback.getViewVerticalDragRange(child) > 0;
        // With a slop of 8, a move of 6, 6 gives 72 > 64, past the slop, though neither axis alone
        // is.
        if (horizontal && vertical)
            return dx * dx + dy * dy > touchSlop * touchSlop;
        if (horizontal)
            return Math.abs(dx) > touchSlop;
        if (vertical)
            return Math.abs(dy) > touchSlop;
        return false;
    }
    
    /**
     * Decides from the parent's onInterceptTouchEvent whether a drag starts; true once dragging.
     */
    public boolean shouldInterceptTouchEvent(MotionEvent ev, DragFilter filter)
    {
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();
        // A new gesture starts from empty pointer history and a fresh velocity tracker.
        if (action == MotionEvent.ACTION_DOWN)
            cancel();
        // Every event goes into the tracker, including the down just after cancel.
        trackVelocity(ev);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                final float x = ev.getX(actionIndex);
                final float y = ev.getY(actionIndex);
                final int pointerId = ev.getPointerId(actionIndex);
                // Records the start point and the edges it lies near, which the edge checks use
                // later.
                saveInitialMotion(x, y, pointerId);
                // A touch on the view that is settling catches it.
                if (dragState == STATE_SETTLING)
                {
                    final View toCapture = findTopChildUnder((int) x, (int) y, filter);
                    // Only the view already settling may be caught; a touch elsewhere during a
                    // settle captures nothing.
                    if (toCapture == capturedView)
                        tryCaptureViewForDrag(toCapture, pointerId);
                }
                else
                    reportEdgeTouched(pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Checks each down pointer in turn; the first that starts a drag or captures a
                // view ends the loop.
                for (int i = 0; i < ev.getPointerCount(); i++)
                {
                    final int pointerId = ev.getPointerId(i);
                    if (!isPointerDown(pointerId))
                        continue;
                    final float x = ev.getX(i);
                    final float y = ev.getY(i);
                    // Measured from the pointer's down position, so the slop applies to total
                    // travel, not to each event.
                    final float dx = x - initialMotionX[pointerId];
                    final float dy = y - initialMotionY[pointerId];
                    final View toCapture = findTopChildUnder((int) x, (int) y, filter);
                    final boolean pastSlop = checkTouchSlop(toCapture, dx, dy);
                    if (pastSlop)
                    {
                        // A drag that the clamps would not let move the view is left to others.
                        final int oldLeft = toCapture.getLeft();
                        final int newLeft = callback.clampViewPositionHorizontal(toCapture, oldLeft + (int) dx, (int) dx);
                        final int oldTop = toCapture.getTop();
                        final int newTop = callback.clampViewPositionVertical(toCapture, oldTop + (int) dy, (int) dy);
                        final int hDragRange = callback.getViewHorizontalDragRange(toCapture);
                        final int vDragRange = callback.getViewVerticalDragRange(toCapture);
                        // Leaving the loop without capturing lets the parent pass the touch on,
                        // for example when a view already at its clamp limit is dragged further
                        // toward it.
                        if ((hDragRange == 0 || newLeft == oldLeft) && (vDragRange == 0 || newTop == oldTop))
                            break;
                    }
                    // Edge drags are reported before capture so the callback can capture from
                    // onEdgeDragStarted, which the state check below then sees.
                    reportNewEdgeDrags(dx, dy, pointerId);
                    if (dragState == STATE_DRAGGING)
                        break;
                    if (pastSlop && tryCaptureViewForDrag(toCapture, pointerId))
                        break;
                }
                // Last positions are saved even when nothing was captured, as the base for the
                // first drag delta in processTouchEvent.
                saveLastMotion(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Only this pointer's history goes; the others keep tracking.
                clearMotionHistory(ev.getPointerId(actionIndex));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
        // True tells the parent to take the touch stream from its children.
        return dragState == STATE_DRAGGING;
    }
    
    /**
     * Drags the captured view from the parent's onTouchEvent, and releases it when the touch ends.
     */
    public void processTouchEvent(MotionEvent ev, DragFilter filter)
    {
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();
        if (action == MotionEvent.ACTION_DOWN)
            cancel();
        trackVelocity(ev);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                final float x = ev.getX(actionIndex);
                final float y = ev.getY(actionIndex);
                final int pointerId = ev.getPointerId(actionIndex);
                saveInitialMotion(x, y, pointerId);
                // On a first down, or while idle, the touch captures any accepting child under it
                // at once, with no slop; an extra pointer during a drag or settle only takes over
                // the captured view if it lands on it.
                if (action == MotionEvent.ACTION_DOWN || dragState == STATE_IDLE)
                {
                    tryCaptureViewForDrag(findTopChildUnder((int) x, (int) y, filter), pointerId);
                    reportEdgeTouched(pointerId);
                }
                else if (isViewUnder(capturedView, (int) x, (int) y))
                    tryCaptureViewForDrag(capturedView, pointerId);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (dragState == STATE_DRAGGING)
                {
                    // The active pointer may be INVALID_POINTER after a capture made without a
                    // touch, and then moves are ignored.
                    if (!isPointerDown(activePointerId))
                        break;
                    final int index = ev.findPointerIndex(activePointerId);
                    if (index < 0)
                        break;
                    // Delta since the last event, truncated to whole pixels.
                    final int idx = (int) (ev.getX(index) - lastMotionX[activePointerId]);
                    final int idy = (int) (ev.getY(index) - lastMotionY[activePointerId]);
                    // The parent's dispatchViewPositionChanged receives the proposed left and top,
                    // the delta and the callback, and does the positioning.
                    parent.dispatchViewPositionChanged(capturedView.getLeft() + idx, capturedView.getTop() + idy, idx, idy, capturedView, callback);
                }
                else
                {
                    for (int i = 0; i < ev.getPointerCount(); i++)
                    {
                        final int pointerId = ev.getPointerId(i);
                        if (!isPointerDown(pointerId))
                            continue;
                        final float x = ev.getX(i);
                        final float y = ev.getY(i);
                        final float dx = x - initialMotionX[pointerId];
                        final float dy = y - initialMotionY[pointerId];
                        // Unlike the intercept path, there is no check that the clamps would let
                        // the view move.
                        reportNewEdgeDrags(dx, dy, pointerId);
                        if (dragState == STATE_DRAGGING)
                            break;
                        final View toCapture = findTopChildUnder((int) x, (int) y, filter);
                        if (checkTouchSlop(toCapture, dx, dy) && tryCaptureViewForDrag(toCapture, pointerId))
                            break;
                    }
                }
                saveLastMotion(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            {
                final int pointerId = ev.getPointerId(actionIndex);
                if (dragState == STATE_DRAGGING && pointerId == activePointerId)
                {
                    // Another pointer still on the view takes the drag over; else the view is let go.
                    int newActivePointer = INVALID_POINTER;
                    for (int i = 0; i < ev.getPointerCount(); i++)
                    {
                        final int id = ev.getPointerId(i);
                        if (id != activePointerId && isViewUnder(capturedView, (int) ev.getX(i), (int) ev.getY(i))
                                && tryCaptureViewForDrag(capturedView, id))
                        {
                            // tryCaptureViewForDrag has already switched activePointerId to id, so
                            // this records the new pointer.
                            newActivePointer = activePointerId;
                            break;
                        }
                    }
                    if (newActivePointer == INVALID_POINTER)
                        releaseViewForPointerUp();
                }
                // Cleared after the release, which still reads the lifted pointer's velocity.
                clearMotionHistory(pointerId);
                break;
            }
            case MotionEvent.ACTION_UP:
                // Released with the tracked velocity of the active pointer.
                if (dragState == STATE_DRAGGING)
                    releaseViewForPointerUp();
                // Runs after the release because the release reads the tracker that cancel
                // recycles.
                cancel();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel releases with zero velocity, so the callback settles by position alone.
                if (dragState == STATE_DRAGGING)
                    dispatchViewReleased(0, 0);
                cancel();
                break;
        }
    }
    
    private void trackVelocity(MotionEvent ev)
    {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }
    
    private void releaseViewForPointerUp()
    {
        // Velocity in px per second capped at maxVelocity; each axis is then zeroed below
        // minVelocity.
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        dispatchViewReleased(clampMag(velocityTracker.getXVelocity(activePointerId), minVelocity, maxVelocity),
                clampMag(velocityTracker.getYVelocity(activePointerId), minVelocity, maxVelocity));
    }
    
    private void reportEdgeTouched(int pointerId)
    {
        // Only edges that were both touched at the down and tracked are reported: a down near left
        // and top with only EDGE_LEFT tracked reports 1.
        final int edgesTouched = initialEdgesTouched[pointerId] & trackingEdges;
        if (edgesTouched != 0)
            callback.onEdgeTouched(edgesTouched, pointerId);
    }
    
    private void reportNewEdgeDrags(float dx, float dy, int pointerId)
    {
        int dragsStarted = 0;
        if (checkNewEdgeDrag(dx, dy, pointerId, EDGE_LEFT))
            dragsStarted |= EDGE_LEFT;
        // For the top and bottom edges the vertical delta leads, so the arguments swap.
        if (checkNewEdgeDrag(dy, dx, pointerId, EDGE_TOP))
            dragsStarted |= EDGE_TOP;
        if (checkNewEdgeDrag(dx, dy, pointerId, EDGE_RIGHT))
            dragsStarted |= EDGE_RIGHT;
        if (checkNewEdgeDrag(dy, dx, pointerId, EDGE_BOTTOM))
            dragsStarted |= EDGE_BOTTOM;
        if (dragsStarted != 0)
        {
            // Once in progress, an edge is not reported again for this pointer until its history
            // is cleared.
            edgeDragsInProgress[pointerId] |= dragsStarted;
            callback.onEdgeDragStarted(dragsStarted, pointerId);
        }
    }
    
    /**
     * An edge drag starts when a touch that began at the tracked edge moves past the slop, unless
     * the callback locks it because it runs more along the edge than away from it.
     */
    private boolean checkNewEdgeDrag(float delta, float odelta, int pointerId, int edge)
    {
        final float absDelta = Math.abs(delta);
        final float absODelta = Math.abs(odelta);
        // Rejects edges the pointer did not start at, untracked edges, edges already locked or
        // started, and moves inside the slop on both axes.
        if ((initialEdgesTouched[pointerId] & edge) != edge || (trackingEdges & edge) == 0
                || (edgeDragsLocked[pointerId] & edge) == edge || (edgeDragsInProgress[pointerId] & edge) == edge
                || (absDelta <= touchSlop && absODelta <= touchSlop))
            return false;
        // With a slop of 8, a move from the left edge by dx 5, dy 20 gives 5 < 10, so a callback
        // that locks stops the left drag for the rest of this touch.
        if (absDelta < absODelta * 0.5f && callback.onEdgeLock(edge))
        {
            edgeDragsLocked[pointerId] |= edge;
            return false;
        }
        // Past the lock check, the move across the edge must itself pass the slop, so dx 5, dy 20
        // without a lock still starts no left drag.
        return absDelta > touchSlop;
    }
    
    private int getEdgesTouched(int x, int y)
    {
        int result = 0;
        // A touch within edgeSize of a side sets that side's flag; a corner sets two.
        if (x < parent.getLeft() + edgeSize)
            result |= EDGE_LEFT;
        if (y < parent.getTop() + edgeSize)
            result |= EDGE_TOP;
        if (x > parent.getRight() - edgeSize)
            result |= EDGE_RIGHT;
        if (y > parent.getBottom() - edgeSize)
            result |= EDGE_BOTTOM;
        return result;
    }
    
    private void saveInitialMotion(float x, float y, int pointerId)
    {
        // Grows every per-pointer array together to fit the id, keeping old entries: id 3 with
        // arrays of length 2 gives length 4.
        if (initialMotionX.length <= pointerId)
        {
            final int size = pointerId + 1;
            initialMotionX = Arrays.copyOf(initialMotionX, size);
            initialMotionY = Arrays.copyOf(initialMotionY, size);
            lastMotionX = Arrays.copyOf(lastMotionX, size);
            lastMotionY = Arrays.copyOf(lastMotionY, size);
            initialEdgesTouched = Arrays.copyOf(initialEdgesTouched, size);
            edgeDragsInProgress = Arrays.copyOf(edgeDragsInProgress, size);
            edgeDragsLocked = Arrays.copyOf(edgeDragsLocked, size);
        }
        initialMotionX[pointerId] = lastMotionX[pointerId] = x;
        initialMotionY[pointerId] = lastMotionY[pointerId] = y;
        initialEdgesTouched[pointerId] = getEdgesTouched((int) x, (int) y);
        pointersDown |= 1 << pointerId;
    }
    
    private void saveLastMotion(MotionEvent ev)
    {
        for (int i = 0; i < ev.getPointerCount(); i++)
        {
            final int pointerId = ev.getPointerId(i);
            // Pointers whose down was not recorded are skipped.
            if (isPointerDown(pointerId))
            {
                lastMotionX[pointerId] = ev.getX(i);
                lastMotionY[pointerId] = ev.getY(i);
            }
        }
    }
    
    private boolean isPointerDown(int pointerId)
    {
        // Negative ids such as INVALID_POINTER count as not down.
        return pointerId >= 0 && (pointersDown & 1 << pointerId) != 0;
    }
    
    private void clearMotionHistory()
    {
        // The arrays keep their length; only their values are reset.
        Arrays.fill(initialMotionX, 0);
        Arrays.fill(initialMotionY, 0);
        Arrays.fill(lastMotionX, 0);
        Arrays.fill(lastMotionY, 0);
        Arrays.fill(initialEdgesTouched, 0);
        Arrays.fill(edgeDragsInProgress, 0);
        Arrays.fill(edgeDragsLocked, 0);
        pointersDown = 0;
    }
    
    private void clearMotionHistory(int pointerId)
    {
        // An id whose down was not recorded is ignored, which also keeps it from indexing past the
        // arrays.
        if (!isPointerDown(pointerId))
            return;
        initialMotionX[pointerId] = initialMotionY[pointerId] = 0;
        lastMotionX[pointerId] = lastMotionY[pointerId] = 0;
        initialEdgesTouched[pointerId] = edgeDragsInProgress[pointerId] = edgeDragsLocked[pointerId] = 0;
        pointersDown &= ~(1 << pointerId);
    }
}
