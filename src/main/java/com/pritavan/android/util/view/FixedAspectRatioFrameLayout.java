/*
 * A FrameLayout that forces an exact size with a ratioWidth:ratioHeight aspect, capped by maxSize,
 * with one dimension driving the other. setAspectRatio stores these settings and asks for a new
 * layout.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    private int ratioWidth = 9;
    private int ratioHeight = 16;
    private boolean widthDominant = true;
    /**
     * Starts at 0, which clamps both sizes to 0 until setAspectRatio supplies a positive cap.
     */
    private int maxSize;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int ratioWidth, int ratioHeight, boolean widthDominant,
                               int maxSize) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.widthDominant = widthDominant;
        this.maxSize = maxSize;
        requestLayout();
    }

    public void citrus() {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.min(maxSize, widthSpec);
        int height = Math.min(maxSize, heightSpec);
        if (widthDominant) {
            if (width > 0)
                height = width * ratioHeight / ratioWidth;
            else if (height > 0)
                width = height * ratioWidth / ratioHeight;
        } else {
            if (height > 0)
                width = height * ratioWidth / ratioHeight;
            else if (width > 0)
                height = width * ratioHeight / ratioWidth;
        }
        // EXACTLY hands the children the derived size whatever the parent's original modes were.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
