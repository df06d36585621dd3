package com.pritavan.app.launcherpp.freemium.view.folder;

import android.support.v4.widget.AutoScrollHelper;

import com.pritavan.android.util.view.BidirectionalScrollView;
import com.pritavan.app.launcherpp.freemium.R;

/**
 * Auto-scroll helper for the folder's BidirectionalScrollView. The maximum edge size is twice
 * folder_drag_trigger_size, in pixels, on both axes.
 */
public class ScrollTouchHandler extends AutoScrollHelper {
    private final BidirectionalScrollView scrollView;

    public ScrollTouchHandler(BidirectionalScrollView scrollView) {
        super(scrollView);
        this.scrollView = scrollView;
        setActivationDelay(0);
        setEdgeType(EDGE_TYPE_INSIDE_EXTEND);
        setMaximumVelocity(1500.0f, 1500.0f);
        setRampDownDuration(0);
        setRampUpDuration(0);
        float triggerSize = scrollView.getContext().getResources().
                getDimension(R.dimen.folder_drag_trigger_size) * 2.0f;
        setMaximumEdges(triggerSize, triggerSize);
    }

    /**
     * Scrolls vertically first, then horizontally, as two separate scrollBy calls.
     */
    @Override
    public void scrollTargetBy(int horiz, int vert) {
        scrollView.scrollBy(0, vert);
        scrollView.scrollBy(horiz, 0);
    }

    /**
     * Returns true for every argument, as does canTargetScrollVertically below.
     */
    @Override
    public boolean canTargetScrollHorizontally(int i) {
        return true;
    }

    @Override
    public boolean canTargetScrollVertically(int i) {
        return true;
    }

    public void citrus() {}

}
