/*
 * Hosts the app drawer's horizontally paged screens, configuring the inherited paging behaviour
 * from the current screen's list-host settings. Each constructor runs init with initData true,
 * which caches the activity, application, metrics and layout settings that setScrollX and
 * addScreen read later. addScreen gives each screen margins taken from the drawer's padding for
 * the current orientation. While the pager sits near its leading edge with the dock on the right,
 * it hands touch interception back to the home fragment so an outer gesture can take over.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pritavan.android.util.view.PagedLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;

public class AppDrawerPaginatedViewPager extends PagedLayout {	
	
	private LauncherActivity activity;
	private LauncherApplication app;
	private ScreenMetrics prefs;
	private com.pritavan.app.launcherpp.freemium.layout.PagedLayout pageScrollSettings;
	private LauncherLayout drawerSettings;
	private DragLayer dragLayer;
	
    public AppDrawerPaginatedViewPager(Context context)  {
    	
        super(context);
        
        init(context, true);
        
    }
    

    public AppDrawerPaginatedViewPager(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
        
        init(context, true);
                
    }

    public AppDrawerPaginatedViewPager(Context context, AttributeSet attrs, int defStyle) {
    	
        super(context, attrs, defStyle);
        
        init(context, true);
                
    }
    
    /**
     * Caches collaborators only when initData is true, then applies the animation duration and the
     * scroll mode, shade, elasticity and page transformer. With initData false the fields must
     * already be set, or app and pageScrollSettings are null here. The context must itself be a
     * LauncherActivity or the cast fails.
     */
    void init(Context context, boolean initData) {
    	
    	if (initData) {
        
	        activity = (LauncherActivity) context;
	        app = (LauncherApplication) activity.getApplicationContext();
	        prefs = app.getSettings();
	        dragLayer = activity.getDragLayer();
	        drawerSettings = app.getLauncherData().getCurrentScreen();
	        pageScrollSettings = drawerSettings.getListHost();
	        
    	}
    	
    	// A base of 300 ms scaled by the animation scale and truncated to int, e.g. a scale of 0.5
    	// gives 150 ms.
    	setAnimationDuration((int) (300 * app.getLauncherData().getAnimationScale()));
    	setPageScrollMode(pageScrollSettings.getScrollMode());
    	setPageScrollShade(pageScrollSettings.getScrollShade());
    	setPageScrollElasticity(pageScrollSettings.getElasticity());
    	setPageTransformer(pageScrollSettings.getPageTransformer());
        
    }
    
    @Override
    public void setScrollX(int value) {
    	
    	super.setScrollX(value);

    	// In scroll mode 0, with the dock on the right for the current orientation, a scroll
    	// position under pageWidth times leadingOffset (e.g. below 1080 for a 1080-pixel page and
    	// an offset of 1) re-enables home-fragment interception and lets the parent intercept this
    	// gesture.
    	if (pageScrollSettings.getScrollMode() == 0
    			&& value < pageWidth * leadingOffset
    			&& (prefs.isPortrait() ? app.getLauncherData().getDockSettings().getPortraitPosition() : app.getLauncherData().getDockSettings().getLandscapePosition()) == Gravity.RIGHT) {
    		
    		((LauncherActivity) getContext()).getHomeFragment().setInterceptEnabled(true);
            getParent().requestDisallowInterceptTouchEvent(false);
    		
    	}
    	
    }
    
    @Override
    public void addScreen(FragmentScreen child, int position, boolean scrolling) {
    	
    	super.addScreen(child, position, scrolling);
    	
    	// The child's layout params must be FrameLayout.LayoutParams or the cast throws. Each
    	// margin is the configured padding minus the child's own padding, so the content lands at
    	// the configured inset: a setting of 48 with child padding 16 gives a margin of 32, and a
    	// child padding above the setting gives a negative margin.
    	FrameLayout.LayoutParams cParams = (FrameLayout.LayoutParams) child.getLayoutParams();
		
		if (prefs.isPortrait()) {
			cParams.leftMargin = drawerSettings.getPortraitPaddingLeft() - child.getPaddingLeft();
			cParams.topMargin = drawerSettings.getPortraitPaddingTop() - child.getPaddingTop();
			cParams.rightMargin = drawerSettings.getPortraitPaddingRight() - child.getPaddingRight();
			cParams.bottomMargin = drawerSettings.getPortraitPaddingBottom() - child.getPaddingBottom();
		} else {
			cParams.leftMargin = drawerSettings.getLandscapePaddingLeft() - child.getPaddingLeft();
			cParams.topMargin = drawerSettings.getLandscapePaddingTop() - child.getPaddingTop();
			cParams.rightMargin = drawerSettings.getLandscapePaddingRight() - child.getPaddingRight();
			cParams.bottomMargin = drawerSettings.getLandscapePaddingBottom() - child.getPaddingBottom();
		}
    	
    	if (transitioning) {
    		
    		applyBackground(child, true);
    		
    	}

	}
    
}
