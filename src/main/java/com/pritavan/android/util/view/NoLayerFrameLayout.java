/*
 * A FrameLayout that reports no overlapping rendering. When alpha is applied to it, the framework
 * can then apply that alpha to each drawing directly instead of rendering into an offscreen layer
 * first.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NoLayerFrameLayout extends FrameLayout {
    public NoLayerFrameLayout(Context context) {
        super(context);
    }

    public NoLayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoLayerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void citrus() {}

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
