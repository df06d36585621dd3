package com.pritavan.app.launcherpp.freemium.view.folder;

import android.support.v4.widget.AutoScrollHelper;

import com.pritavan.android.util.view.BidirectionalScrollView;
import com.pritavan.app.launcherpp.freemium.R;

/**
 * Auto-scroll helper for the folder's BidirectionalScrollView. The value passed to e is twice
 * folder_drag_trigger_size, in pixels, on both axes.
 */
public class ScrollTouchHandler extends AutoScrollHelper {
    private final BidirectionalScrollView scrollView;

    public ScrollTouchHandler(BidirectionalScrollView scrollView) {
        super(scrollView);
        this.scrollView = scrollView;
        b(0);
        a(1);
        a(1500.0f, 1500.0f);
        d(0);
        c(0);
        float triggerSize = scrollView.getContext().getResources().
                getDimension(R.dimen.folder_drag_trigger_size) * 2.0f;
        e(triggerSize, triggerSize);
    }

    /**
     * Scrolls vertically first, then horizontally, as two separate scrollBy calls.
     */
    @Override
    public void a(int horiz, int vert) {
        scrollView.scrollBy(0, vert);
        scrollView.scrollBy(horiz, 0);
    }

    /**
     * Returns true for every argument, as does f below.
     */
    @Override
    public boolean e(int i) {
        return true;
    }

    @Override
    public boolean f(int i) {
        return true;
    }

    public void citrus() {}

}
