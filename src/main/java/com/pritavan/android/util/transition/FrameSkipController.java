package com.pritavan.android.util.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;
import android.view.ViewTreeObserver.OnDrawListener;

/**
 * Class used to keep a value animator from running ahead of the frames actually drawn. Frames are counted by a draw listener; while too few frames have been drawn early in the animation, the
 * animator's play time is moved back so its first frames are still shown.
 */
public class FrameSkipController extends AnimatorListenerAdapter implements AnimatorUpdateListener {

    /**
     * Static: one draw listener and one frame counter are shared by every controller in the
     * process.
     */
    private static OnDrawListener drawListener;
    private static boolean frameListenerAttached;
    static long frameCount;

    /**
     * Static method to attach frame listener to a view
     * 
     * @param view # A view for which the view tree observer will be used to add listener
     */
    public static void attachDrawListener(View view) {
        if (drawListener != null) {
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
        }

        // frameCount is not reset here; each controller compares against the count it saw at its
        // own first update.
        drawListener = new OnDrawListener() {

            @SuppressWarnings("unused")
            private long createdAt;

            {
                createdAt = System.currentTimeMillis();
            }

            @Override
            public void onDraw() {
                // The only place frameCount grows: once per draw of the attached view tree.
                frameCount++;
            }
        };

        view.getViewTreeObserver().addOnDrawListener(drawListener);

        frameListenerAttached = true;
    }

    /**
     * Static method
     * <p>
     * Sets whether a draw listener is counting frames. While false, animators are not adjusted.
     */
    public static void setFrameListenerAttached(boolean _frameListenerAttached) {
        frameListenerAttached = _frameListenerAttached;
    }

    /**
     * -1 marks that no update has been seen yet; startTime and startFrames are taken together on
     * the first update.
     */
    private long startTime = -1;
    private long startFrames;
    private View view;
    /**
     * Guards against re-entry, because setCurrentPlayTime below calls onAnimationUpdate again
     * synchronously.
     */
    private boolean updating;
    /**
     * Limits the seek back to 16 ms to once per controller.
     */
    private boolean frameSkipped;

    /**
     * Public constructor
     * 
     * @param animator # The animator for which to control frame measurements against
     */
    public FrameSkipController(ValueAnimator animator, View _view) {
        view = _view;
        animator.addUpdateListener(this);
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        ValueAnimator valueAnimator = (ValueAnimator) animator;
        valueAnimator.addUpdateListener(FrameSkipController.this);
        // Runs the first check right away instead of waiting for the first regular update.
        onAnimationUpdate(valueAnimator); // Kick-off animation
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        long now = System.currentTimeMillis();
        if (startTime == -1) {
            startFrames = frameCount;
            startTime = now;
        }

        long currentPlayTime = animator.getCurrentPlayTime();
        // Exact comparison with 1: once the final value is reached, the animator is left alone.
        boolean done = Float.compare(1f, animator.getAnimatedFraction()) == 0;

        if (!updating && frameListenerAttached && currentPlayTime < animator.getDuration() && !done) {
            updating = true;

            long diffFrames = frameCount - startFrames;
            // The 1000 ms window limits how long the animator is held at its start; after that it
            // runs even with no drawn frames. currentPlayTime > 0 skips the seek when already at
            // 0.
            if (diffFrames == 0 && now < startTime + 1000 && currentPlayTime > 0) {
                // No frame drawn yet within the first second:
                // Force a redraw of the entire view tree
                view.getRootView().invalidate();

                // Seek to starting time 0
                animator.setCurrentPlayTime(0);
            } else if (diffFrames == 1 && now < startTime + 1000 && !frameSkipped && now > startTime + 16 && currentPlayTime > 16) {
                // Only one frame drawn so far
                // Seek time to 16 once
                animator.setCurrentPlayTime(16);

                frameSkipped = true;
            } else if (diffFrames > 1) {
                // More than one frame drawn: stop controlling this animator
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        animator.removeUpdateListener(FrameSkipController.this);
                    }
                });
            }

            updating = false;
        }
    }

}
