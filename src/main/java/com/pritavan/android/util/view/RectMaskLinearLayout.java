/*
 * A LinearLayout that, after drawing its children, can paint up to two rectangles with a DST_IN
 * paint to fade those regions. setMask stores or clears a rectangle and triggers a redraw;
 * dispatchDraw applies whichever rectangles are present.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RectMaskLinearLayout extends LinearLayout {
    private Paint maskPaint;
    /**
     * Both stay at their default 0 here, and with alpha 0 a DST_IN paint clears the pixels under
     * its rectangle.
     */
    private int topMaskAlpha, bottomMaskAlpha;
    private RectF topMask, bottomMask;

    public RectMaskLinearLayout(Context context) {
        super(context);
        initPaint();
    }

    public RectMaskLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RectMaskLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Index 0 is the top mask and any other value the bottom one. A null rect removes the mask,
     * and an existing RectF is reused.
     */
    public void setMask(Rect rect, int index) {
        if (index == 0) {
            if (rect != null) {
                if (topMask != null)
                    topMask.set(rect);
                else
                    topMask = new RectF(rect);
            } else
                topMask = null;
        } else {
            if (rect != null) {
                if (bottomMask != null)
                    bottomMask.set(rect);
                else
                    bottomMask = new RectF(rect);
            } else
                bottomMask = null;
        }
        invalidate();
    }

    public void citrus() {}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore bracket both paths; they restore the matrix and clip, not the pixels.
        canvas.save();
        if (topMask != null || bottomMask != null) {
            // The children must draw before the masks, because DST_IN only scales pixels already
            // on the canvas.
            super.dispatchDraw(canvas);
            if (topMask != null) {
                maskPaint.setColor(Color.argb(topMaskAlpha, 255, 255, 255));
                canvas.drawRect(topMask, maskPaint);
            }
            if (bottomMask != null) {
                maskPaint.setColor(Color.argb(bottomMaskAlpha, 255, 255, 255));
                canvas.drawRect(bottomMask, maskPaint);
            }
        } else
            super.dispatchDraw(canvas);
        canvas.restore();
    }
}
