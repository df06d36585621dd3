/*
 * Scrolls a ScrollView automatically while a dragged item sits near its top or bottom edge,
 * passing scroll moves and vertical-scroll checks to that view and never scrolling horizontally.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling;

import android.support.v4.widget.AutoScrollHelper;
import android.widget.ScrollView;

public class ScrollViewDragHelper extends AutoScrollHelper {
	
    private final ScrollView scrollView;

	public ScrollViewDragHelper(ScrollView scrollView, int edgeSize) {
		
	    super(scrollView);
	    
	    this.scrollView = scrollView;
	    
	    // auto-scroll tuning for the vertical scroll view
        setActivationDelay(0);
        setEdgeType(EDGE_TYPE_INSIDE_EXTEND);
        // Zero delay and ramp times start scrolling at full speed, capped at 1500 pixels per
        // second, within an edge zone at most edgeSize pixels deep.
        setMaximumVelocity(1500f, 1500f);
        setRampDownDuration(0);
        setRampUpDuration(0);
        setRelativeEdges(50.5f, 0.5f);
        setMaximumEdges(edgeSize, edgeSize);
        
	}

    @Override
    public void scrollTargetBy(int x, int y) {
        scrollView.scrollBy(x, y);
    }

    @Override
    public boolean canTargetScrollVertically(int direction) {
        return scrollView.canScrollVertically(direction);
    }

    @Override
    public boolean canTargetScrollHorizontally(int direction) {
        return false;
    }

}
