/*
 * Links each gesture callback from SwipeGestureDetector to the action set in the application's
 * launcher data, and performs it with a null argument. Every callback reads the launcher data and
 * its action again on each call, so changed settings take effect without rebuilding the listener.
 * If either is null, the callback does nothing.
 */
package com.pritavan.app.launcherpp.freemium.view.gesture;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;

public class LauncherGestureListener implements SwipeGestureDetector.GestureListener {

    private LauncherActivity activity;
    private LauncherApplication app;

    /**
     * The activity's application context must be a LauncherApplication, or the cast throws.
     */
    public LauncherGestureListener(LauncherActivity activity) {
        this.activity = activity;
        this.app = (LauncherApplication) this.activity.getApplicationContext();
    }

    /**
     * Example: a swipe up with no swipe-up action set returns without any effect.
     */
    @Override
    public void onSwipeUp() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getSwipeUpAction() != null) {
            app.getLauncherData().getSwipeUpAction().perform(null);
        }
    }

    @Override
    public void onSwipeDown() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getSwipeDownAction() != null) {
            app.getLauncherData().getSwipeDownAction().perform(null);
        }
    }

    /**
     * The detector calls this when both pointers of a two-finger fling moved up past its swipe
     * threshold.
     */
    @Override
    public void onDoubleSwipeUp() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getSwipeUp2Action() != null) {
            app.getLauncherData().getSwipeUp2Action().perform(null);
        }
    }

    @Override
    public void citrus() { }
    
    @Override
    public void onDoubleSwipeDown() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getSwipeDown2Action() != null) {
            app.getLauncherData().getSwipeDown2Action().perform(null);
        }
    }

    /**
     * The detector calls this when the start angle minus the current angle of the line between the
     * two pointers rises above its rotation threshold.
     */
    @Override
    public void onRotateClockwise() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getRotateRightAction() != null) {
            app.getLauncherData().getRotateRightAction().perform(null);
        }
    }

    @Override
    public void onRotateCounterClockwise() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getRotateLeftAction() != null) {
            app.getLauncherData().getRotateLeftAction().perform(null);
        }
    }

    @Override
    public void onPinchIn() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getPinchInAction() != null) {
            app.getLauncherData().getPinchInAction().perform(null);
        }
    }

    @Override
    public void onPinchOut() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getPinchOutAction() != null) {
            app.getLauncherData().getPinchOutAction().perform(null);
        }
    }

    @Override
    public void onDoubleTap() {
        if (app.getLauncherData() != null
                && app.getLauncherData().getDoubleTapAction() != null) {
            app.getLauncherData().getDoubleTapAction().perform(null);
        }
    }
}
