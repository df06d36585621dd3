/*
 * Turns a stream of MotionEvents into one- and two-finger vertical swipes, double taps, rotations
 * and pinches, and reports each to a GestureListener. onTouchEvent must get every event of each
 * gesture. It works only while the application reports state 2, ignores events until a down starts
 * a gesture, and once a rotation, pinch or double tap sets consumed, it skips the rest of that
 * gesture until the next down. Swipes are judged on the final up event; rotation and pinch are
 * judged on each two-pointer move against the start positions. setPending makes the next move
 * capture those positions again, and reset waits for a new down.
 */
package com.pritavan.app.launcherpp.freemium.view.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public class SwipeGestureDetector {
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private float swipeThreshold;
    private float flingVelocity;
    private float pinchThreshold;
    private float rotationThreshold;

    private int pointerId;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    private float deltaY;
    private long eventTime;
    private VelocityTracker velocityTracker;

    private boolean pending;
    private int secondPointerId;
    private float secondDownX;
    private float secondDownY;
    private float secondMoveX;
    private float secondMoveY;
    private float secondDeltaY;
    private float initialSpan;
    private float span;
    private long pointerUpTime;
    private int timeout;
    private boolean consumed;
    private long lastTapTime;
    private LauncherApplication app;
    private GestureListener listener;
    private boolean ready = true;

    public SwipeGestureDetector(LauncherActivity activity, GestureListener listener) {

        this.app = (LauncherApplication) activity.getApplicationContext();
        this.listener = listener;

        // Distances scale with screen density. Velocity is later computed per 1000 ms, so the
        // fling limit means five swipe distances per second. Example: 50 dp at 3x density is 150
        // px, so a fling needs 750 px/s.
        swipeThreshold = app.getSettings().dpToPx(50);
        flingVelocity = swipeThreshold * 5;
        pinchThreshold = app.getSettings().dpToPx(50);
        // Compared with differences of atan2 angles, so it is in radians.
        rotationThreshold = 0.5233334F;
        // The longest gap, in milliseconds, between the second finger lifting and the final up for
        // the pair to count as a two-finger swipe.
        timeout = 300;
    }

    public void reset() {
        ready = true;
    }

    /**
     * Every touch event needs be passed to this method.
     */
    public void onTouchEvent(MotionEvent event) {

        // While ready is set, every event other than a down is dropped, so a gesture whose down
        // was missed or ignored is never tracked.
        if (app.getState() != 2 || (ready && event.getActionMasked() != MotionEvent.ACTION_DOWN))
            return;
        // A consumed gesture is ignored until the next down clears the flag.
        if (consumed == true) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                consumed = false;
            } else
                return;
        }
        if (velocityTracker != null)
            velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                consumed = false;
                ready = false;
                pointerId = event.getPointerId(event.getActionIndex());
                int pointerIndex = event.findPointerIndex(pointerId);
                downX = event.getX(pointerIndex);
                downY = event.getY(pointerIndex);
                moveX = event.getX(pointerIndex);
                moveY = event.getY(pointerIndex);

                // The previous gesture's tracker is released before a new one is obtained.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }

                // Create new velocity tracker
                velocityTracker = VelocityTracker.obtain();
                eventTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                ready = true;
                eventTime = event.getEventTime();

                // Any two up events closer than the system double-tap timeout count, including the
                // ends of two quick swipes. The break skips swipe checks, and setting lastTapTime
                // to 0 stops a third up from counting again.
                if (event.getEventTime() - lastTapTime < doubleTapTimeout) {
                    consumed = true;
                    lastTapTime = 0;
                    listener.onDoubleTap();
                    break;
                } else
                    lastTapTime = event.getEventTime();

                // Pointer index 0 is read, which is the only pointer left at the final up.
                float upX = event.getX(0);
                float upY = event.getY(0);
                deltaY = upY - downY;

                // vertical
                if (Math.abs(upX - downX) < Math.abs(deltaY)) {
                    if (velocityTracker != null) {
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        // The length of the whole velocity vector is used, so a fast diagonal
                        // fling also passes.
                        float vector = (float) Math.sqrt(vx * vx + vy * vy);
                        if (!consumed && Math.abs(vector) > flingVelocity) {
                            // If the second finger lifted within the timeout, both deltas must
                            // pass the threshold in the same direction for a double swipe.
                            // Example: threshold 150, deltaY 200 and secondDeltaY 180 give
                            // onDoubleSwipeDown; with secondDeltaY 100 it gives onSwipeDown.
                            if (eventTime - pointerUpTime < timeout) {
                                if (deltaY > swipeThreshold) {
                                    if (secondDeltaY > swipeThreshold)
                                        listener.onDoubleSwipeDown();
                                    else
                                        listener.onSwipeDown();
                                } else if (deltaY < -swipeThreshold) {
                                    if (secondDeltaY < -swipeThreshold)
                                        listener.onDoubleSwipeUp();
                                    else
                                        listener.onSwipeUp();
                                }
                            } else if (deltaY > swipeThreshold) {
                                listener.onSwipeDown();
                            } else if (deltaY < -swipeThreshold) {
                                listener.onSwipeUp();
                            }
                        }

                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of a second pointer is recorded; a third finger leaves these
                // fields unchanged.
                if (event.getPointerCount() == 2) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    int secondPointerIndex = event.findPointerIndex(secondPointerId);
                    secondDownX = event.getX(secondPointerIndex);
                    secondDownY = event.getY(secondPointerIndex);
                    secondMoveX = event.getX(secondPointerIndex);
                    secondMoveY = event.getY(secondPointerIndex);
                    // The distance between the two down points; pinches are measured against this
                    // span.
                    initialSpan = (float) Math.sqrt((downX - secondDownX) * (downX - secondDownX) + (downY - secondDownY) * (downY - secondDownY));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Reads pointer index 1 and records the lift time, which the up handler compares
                // with the timeout.
                if (event.getPointerCount() == 2) {
                    pointerUpTime = event.getEventTime();
                    secondDeltaY = event.getY(1) - secondDownY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With pending set, this move captures new start positions for both pointers, so
                // rotation and pinch are measured from here.
                if (pending) {
                    pending = false;
                    pointerIndex = event.findPointerIndex(pointerId);
                    downX = event.getX(pointerIndex);
                    downY = event.getY(pointerIndex);
                    moveX = event.getX(pointerIndex);
                    moveY = event.getY(pointerIndex);

                    int secondPointerIndex = event.findPointerIndex(secondPointerId);
                    secondDownX = event.getX(secondPointerIndex);
                    secondDownY = event.getY(secondPointerIndex);
                    secondMoveX = event.getX(secondPointerIndex);
                    secondMoveY = event.getY(secondPointerIndex);
                    initialSpan = (float) Math.sqrt((downX - secondDownX) * (downX - secondDownX) + (downY - secondDownY) * (downY - secondDownY));
                }
                if (event.getPointerCount() == 2) {
                    pointerIndex = event.findPointerIndex(pointerId);
                    moveX = event.getX(pointerIndex);
                    moveY = event.getY(pointerIndex);
                    int secondPointerIndex = event.findPointerIndex(secondPointerId);
                    secondMoveX = event.getX(secondPointerIndex);
                    secondMoveY = event.getY(secondPointerIndex);

                    // The angles of the line from the first pointer to the second, at the start
                    // and now; their difference is the rotation.
                    float fromAngle = (float) (Math.atan2(secondDownY - downY, secondDownX - downX));
                    float toAngle = (float) (Math.atan2(secondMoveY - moveY, secondMoveX - moveX));
                    float angle = (fromAngle - toAngle) % 360;
                    // Wraps the difference into roughly minus pi to pi, so crossing the jump in
                    // atan2 does not look like a near-full turn. Example: 3.0 to -3.0 gives 6.0,
                    // which becomes -0.283.
                    if (angle < -3.1415f)
                        angle += 6.283f;
                    if (angle > 3.1415f)
                        angle -= 6.283f;

                    if (Math.abs(angle) > rotationThreshold) {
                        if (angle > rotationThreshold) {
                            consumed = true;
                            listener.onRotateClockwise();
                        } else if (angle < -rotationThreshold) {
                            consumed = true;
                            listener.onRotateCounterClockwise();
                        }
                    } else if (Math.abs(angle) < rotationThreshold / 4) {
                        span = (float) Math.sqrt((moveX - secondMoveX) * (moveX - secondMoveX) + (moveY - secondMoveY) * (moveY - secondMoveY));
                        if (span < initialSpan - pinchThreshold) {
                            consumed = true;
                            listener.onPinchIn();
                        } else if (span > initialSpan + pinchThreshold) {
                            consumed = true;
                            listener.onPinchOut();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                ready = true;
                break;
        }
    }

    /**
     * Read and cleared by the next move event, which then captures the pointers' start positions
     * again.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public interface GestureListener {
        void onSwipeUp();

        void onSwipeDown();

        void onDoubleSwipeUp();

        void onDoubleSwipeDown();

        void onRotateClockwise();

        void onRotateCounterClockwise();

        void onPinchIn();

        void onPinchOut();

        void onDoubleTap();

        default void citrus() { }
    }

}
