/*
 * A FrameLayout that, while blockTouch is set, refuses touch events instead of passing them to its
 * children.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchBlockingFrameLayout extends FrameLayout {
    private boolean blockTouch;

    public TouchBlockingFrameLayout(Context context) {
        super(context);
    }

    public TouchBlockingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchBlockingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void citrus() {}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false reports the event as unhandled, so children get nothing. After a refused
        // down event, this layout receives no more events from that gesture.
        if (blockTouch)
            return false;
        else
            return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies from the next dispatched event onward.
     */
    public void setBlockTouch(boolean blockTouch) {
        this.blockTouch = blockTouch;
    }
}
