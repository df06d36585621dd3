/*
 * Vertical scroll view for the app drawer that decides when an outer container may take over a
 * touch gesture. Each constructor resolves the LauncherActivity, unwrapping a ContextThemeWrapper
 * when needed, and caches the application, metrics and current screen layout. Interception is
 * released on touch down under the conditions below, and again when an overscroll toward the top
 * begins at position 0; lastScrollY links those two paths.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;

public class AppDrawerScrollView extends ScrollView {

	/**
	 * Set on each touch down and on each overscroll call with a non-zero scrollY, so a zero here
	 * means the view was last seen at the top.
	 */
	public int lastScrollY;
	
	private LauncherActivity activity;
	private LauncherApplication app;
	private ScreenMetrics prefs;
	private LauncherLayout drawerSettings;
	
	public AppDrawerScrollView(Context context) {
		super(context);
		// The context must be the activity or a ContextThemeWrapper whose base context is the
		// activity; anything else makes a cast fail.
		if (getContext() instanceof LauncherActivity) {
			activity = (LauncherActivity) getContext();
		} else {
			activity = (LauncherActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
		}
		app = (LauncherApplication) activity.getApplicationContext();
		prefs = app.getSettings();
		drawerSettings = app.getLauncherData().getCurrentScreen();
	}
	
	public AppDrawerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getContext() instanceof LauncherActivity) {
			activity = (LauncherActivity) getContext();
		} else {
			activity = (LauncherActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
		}
		app = (LauncherApplication) activity.getApplicationContext();
		prefs = app.getSettings();
		drawerSettings = app.getLauncherData().getCurrentScreen();
	}
	
	public AppDrawerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getContext() instanceof LauncherActivity) {
			activity = (LauncherActivity) getContext();
		} else {
			activity = (LauncherActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
		}
		app = (LauncherApplication) activity.getApplicationContext();
		prefs = app.getSettings();
		drawerSettings = app.getLauncherData().getCurrentScreen();
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
    	
    	switch (e.getActionMasked()) {
	    	case MotionEvent.ACTION_DOWN:
	    		lastScrollY = getScrollY();
	    		// Unless the orientation's value equals Gravity.BOTTOM and the view can scroll in
	    		// at least one direction, the home fragment and the parent are allowed to
	    		// intercept.
	    		if (((prefs.isPortrait() ? drawerSettings.getPageIndex() : drawerSettings.getRows()) != Gravity.BOTTOM)
	    				|| (!canScrollVertically(-1) && !canScrollVertically(1))) {
	    			((LauncherActivity) getContext()).getHomeFragment().setInterceptEnabled(true);
	        		getParent().requestDisallowInterceptTouchEvent(false);
				}
	    		// A synthetic down-then-up pair, one millisecond apart at the event's coordinates,
	    		// runs through the superclass interception first, so its drag tracking is started
	    		// and ended before the real down is handled.
	    		super.onInterceptTouchEvent(MotionEvent.obtain(e.getEventTime(), e.getEventTime(), MotionEvent.ACTION_DOWN, e.getX(), e.getY(), 0));
	    		super.onInterceptTouchEvent(MotionEvent.obtain(e.getEventTime(), e.getEventTime() + 1, MotionEvent.ACTION_UP, e.getX(), e.getY(), 0));    		
	    		break;
    	}
    	
    	return super.onInterceptTouchEvent(e);
    	
    }
    
    @Override
    protected boolean overScrollBy(int l, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    	
    	if (scrollY != 0) {
    		lastScrollY = scrollY;
    	} 
    	
        // A negative deltaY pulls toward the top; when the view is at 0 and the last recorded
        // position was also 0, the pull goes past the top, so the outer container is let in.
        if (deltaY < 0 && scrollY == 0 && lastScrollY == 0) {
        	((LauncherActivity) getContext()).getHomeFragment().setInterceptEnabled(true);
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.overScrollBy(l, deltaY, scrollX, scrollY, scrollRangeX,
                                  scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        
	}
    
}
