/*
 * A ListView that keeps an estimate of its scroll distance in scrollOffset and uses it, along with
 * the current screen's layout values, to decide when the home fragment and the parent may take
 * touches back. init finds the LauncherActivity from the context and installs a scroll listener
 * that updates scrollOffset. onInterceptTouchEvent recomputes the offset on each down event.
 * overScrollBy hands control back upward when the list is pulled past its top.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;

public class SearchResultsListView extends ListView {
    private LauncherActivity activity;
    private LauncherApplication app;
    private ScreenMetrics preferences;
    private LauncherLayout metrics;
    /**
     * Estimated scroll distance in pixels: the first visible position times the first child's
     * height, plus how far that child sits above the top. Every row is counted at the first
     * visible child's height.
     */
    public float scrollOffset;

    public SearchResultsListView(Context context) {
        super(context);
        init();
    }

    public SearchResultsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchResultsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The context must be a LauncherActivity or a ContextThemeWrapper whose base context is one;
     * otherwise a cast throws.
     */
    private void init() {
        if (getContext() instanceof LauncherActivity)
            activity = (LauncherActivity)
                    getContext();
        else
            activity = (LauncherActivity) ((ContextThemeWrapper)
                    getContext()).getBaseContext();

        app = (LauncherApplication) activity.getApplicationContext();
        preferences = app.getSettings();
        metrics = app.getLauncherData().getCurrentScreen();

        setOnScrollListener(new OnScrollListener() {
            public void citrus() { }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                View v = getChildAt(0);
                if (v == null)
                    return;
                int offset = -v.getTop();
                int position = getFirstVisiblePosition();

                int itemSize = v.getHeight();

                // Example: position 3, row height 120, child top -40 gives 3 * 120 + 40 = 400.
                // Only positive values are stored, so reaching the top here leaves the previous
                // offset in place.
                float scrollY = position * itemSize + offset;
                if (scrollY > 0)
                    scrollOffset = scrollY;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }
    
    public void citrus() { }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Unlike the scroll listener, this stores the value even when it is zero, which is how
            // overScrollBy can later find scrollOffset at 0.
            case MotionEvent.ACTION_DOWN: {
                View v = getChildAt(0);
                if (v != null) {
                    int offset = -v.getTop();
                    int position = getFirstVisiblePosition();

                    int itemSize = v.getHeight();

                    scrollOffset = position * itemSize + offset;
                }

                // In portrait this reads getPageIndex and in landscape getRows, then compares the
                // value with Gravity.BOTTOM.
                int offsetsCount = preferences.isPortrait() ?
                        metrics.getPageIndex() : metrics.getRows();

                // Unless that value equals Gravity.BOTTOM, or when the list cannot scroll in
                // either direction, the home fragment may intercept again and so may the parent.
                // The event still goes through the ListView's own interception afterwards.
                if (offsetsCount != Gravity.BOTTOM
                        || (!canScrollVertically(-1) && !canScrollVertically(1))) {
                    ((LauncherActivity) getContext()).getHomeFragment().setInterceptEnabled(true);
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A nonzero scrollY first overwrites scrollOffset. A negative deltaY while scrollY and the
     * stored offset are both zero means the list is already at its top and is being pulled
     * further, so touches are handed back to the home fragment and the parent.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (scrollY != 0)
            scrollOffset = scrollY;
        if (deltaY < 0) {
            if (scrollY == 0 && scrollOffset == 0) {
                ((LauncherActivity) getContext()).getHomeFragment().setInterceptEnabled(true);
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

}
