/*
 * A LinearLayout that decides, from the direction of a drag, whether its parent or the home
 * fragment may intercept touches. handleTouch runs from both onInterceptTouchEvent and
 * onTouchEvent, so it sees events whether or not a child handles them. It records where the finger
 * went down and, once a move passes touchSlop along its main axis, changes the interception flags
 * of the parent and the home fragment. Each constructor finds the LauncherActivity from the
 * context, either directly or through a ContextThemeWrapper, and reads the settings and the
 * current screen layout.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;

public class TouchTrackingLinearLayout extends LinearLayout {
    private LauncherActivity activity;
    private LauncherApplication app;
    /**
     * Keeps Java's default of 0 unless assigned, and at 0 any movement along the main axis passes
     * the slop tests.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    private ScreenMetrics preferences;
    private LauncherLayout metrics;

    public TouchTrackingLinearLayout(Context context) {
        super(context);
        if (getContext() instanceof LauncherActivity)
            activity = (LauncherActivity)
                    getContext();
        else
            activity = (LauncherActivity) ((ContextThemeWrapper)
                    getContext()).getBaseContext();

        app = (LauncherApplication) activity.getApplicationContext();
        preferences = app.getSettings();
        metrics = app.getLauncherData().getCurrentScreen();
    }

    public TouchTrackingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getContext() instanceof LauncherActivity)
            activity = (LauncherActivity)
                    getContext();
        else
            activity = (LauncherActivity) ((ContextThemeWrapper)
                    getContext()).getBaseContext();

        app = (LauncherApplication) activity.getApplicationContext();
        preferences = app.getSettings();
        metrics = app.getLauncherData().getCurrentScreen();
    }

    public TouchTrackingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getContext() instanceof LauncherActivity)
            activity = (LauncherActivity)
                    getContext();
        else
            activity = (LauncherActivity) ((ContextThemeWrapper)
                    getContext()).getBaseContext();

        app = (LauncherApplication) activity.getApplicationContext();
        preferences = app.getSettings();
        metrics = app.getLauncherData().getCurrentScreen();
    }

    /**
     * A down event shuts out both the parent and the home fragment, so this layout keeps the
     * gesture until a move decides otherwise. An up event blocks the parent again and turns off
     * the home fragment's intercepting.
     */
    public void handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                activity.getHomeFragment().setInterceptEnabled(false);
                activity.getHomeFragment().requestDisallowInterceptTouchEvent(true);
                break;
            }

            case MotionEvent.ACTION_UP: {
                activity.getHomeFragment().setInterceptEnabled(false);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // In portrait this reads getPageIndex and in landscape getRows; the downward
                // branch below compares it with Gravity.BOTTOM.
                int offsetsCount = preferences.isPortrait() ?
                        metrics.getPageIndex() : metrics.getRows();

                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // A mostly horizontal drag past the slop still blocks the parent but lets the home
                // fragment intercept. Example: from (100, 100) to (130, 110), dx 30 beats dy 10,
                // so this branch runs.
                if (dx > dy) {
                    if (dx > touchSlop) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        activity.getHomeFragment().setInterceptEnabled(true);
                        activity.getHomeFragment().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (dy > touchSlop) {
                    // An upward drag with top gravity, or any vertical drag with bottom gravity,
                    // hands the touch to the parent. This test uses the action panel's side, while
                    // the branch below uses the orientation-specific drawer side.
                    if ((ev.getY() < downY && metrics.getPageHeight() == Gravity.TOP)
                            || metrics.getPageHeight() == Gravity.BOTTOM) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        activity.getHomeFragment().setInterceptEnabled(false);
                        activity.getHomeFragment().requestDisallowInterceptTouchEvent(true);
                    } else if (ev.getY() > downY && offsetsCount == Gravity.BOTTOM) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        activity.getHomeFragment().setInterceptEnabled(true);
                        activity.getHomeFragment().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            }
        }
    }

    public void citrus() { }
    
    /**
     * Called before the children see each event. The return value is left to LinearLayout, so this
     * call only updates the flags.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returning true keeps later events of the gesture coming here after a down that no child
     * took, so handleTouch still sees the moves.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }
}
