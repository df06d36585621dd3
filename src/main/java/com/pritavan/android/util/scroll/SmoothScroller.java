package com.pritavan.android.util.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that moves along the given interpolator; the owner reads getCurrY while it runs.
 */
public class SmoothScroller extends Scroller
{
    public SmoothScroller(Context context, Interpolator interpolator)
    {
        super(context, interpolator);
    }
}
