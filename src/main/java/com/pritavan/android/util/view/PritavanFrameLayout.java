/*
 * A FrameLayout with four optional behaviours switched on by its setters: swallowing touches,
 * fading regions of the drawn children with DST_IN masks, outlining the top mask with a stroke,
 * and overriding how padding reaches the children. dispatchDraw reads the mask and stroke state.
 * onMeasure and onLayout read the padding flags and the extra padding, and each takes the custom
 * path when either flag is set. Index 0 selects the top mask and its alpha; any other index
 * selects the bottom ones.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PritavanFrameLayout extends FrameLayout {
    private boolean blockTouch;
    private Paint strokePaint, maskPaint;
    private boolean ignorePadding, impartPadding;
    private int paddingLeftExtra, paddingTopExtra, paddingRightExtra, paddingBottomExtra;
    private boolean strokeEnabled;
    private int strokeWidth;
    /**
     * Range 0 to 255; both start at 0, at which a mask clears the pixels under it.
     */
    private int topMaskAlpha, bottomMaskAlpha;
    private RectF topMask, bottomMask;

    public PritavanFrameLayout(Context context) {
        super(context);
        initPaint();
    }

    public PritavanFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PritavanFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        // DST_IN keeps the pixels already drawn, scaled by the paint's alpha, and ignores the
        // paint's colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Stores the alpha only; a mask has no effect until setMask gives it a rectangle.
     */
    public void setMaskAlpha(int alpha, int index) {
        if (index == 0)
            this.topMaskAlpha = alpha;
        else
            bottomMaskAlpha = alpha;
        invalidate();
    }

    /**
     * The values are only stored here. onMeasure and onLayout use them when ignorePadding or
     * impartPadding is set, and no layout is requested.
     */
    public void setExtraPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeftExtra = paddingLeft;
        this.paddingTopExtra = paddingTop;
        this.paddingRightExtra = paddingRight;
        this.paddingBottomExtra = paddingBottom;
    }

    /**
     * A null rect removes that mask; otherwise an existing RectF is reused rather than a new one
     * allocated.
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

    /**
     * Each enabled call builds a new stroke paint and disabling drops it; strokeEnabled guards its
     * only use in dispatchDraw.
     */
    public void setStroke(boolean enabled, int color, int width) {
        this.strokeEnabled = enabled;
        this.strokeWidth = width;
        if (enabled) {
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(width);
            strokePaint.setColor(color);
        } else
            strokePaint = null;
    }

    public void citrus() {}

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (topMask != null || bottomMask != null) {
            // The children draw first so the masks act on their pixels.
            canvas.save();
            super.dispatchDraw(canvas);
            if (topMask != null) {
                maskPaint.setColor(Color.argb(topMaskAlpha, 255, 255, 255));
                canvas.drawRect(topMask, maskPaint);
            }
            if (bottomMask != null) {
                maskPaint.setColor(Color.argb(bottomMaskAlpha, 255, 255, 255));
                canvas.drawRect(bottomMask, maskPaint);
            }
            canvas.restore();
        } else
            super.dispatchDraw(canvas);

        // Drawn after the masks so the masks do not fade it, and only around the top mask. Its
        // alpha is the inverse of the mask alpha: a mask alpha of 64 gives a stroke alpha of 191.
        if (strokeEnabled) {
            if (topMask != null) {
                strokePaint.setAlpha(255 - topMaskAlpha);
                canvas.drawRect(topMask, strokePaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes every event here, so no child sees a touch while blocking is on.
        if (blockTouch)
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // ignorePadding takes precedence and makes children fill the whole layout. With only
        // impartPadding set, each child is inset by this layout's padding plus the extra amounts.
        if (ignorePadding || impartPadding) {
            int paddingLeftReal = ignorePadding ? 0 : getPaddingLeft() + paddingLeftExtra;
            int paddingTopReal = ignorePadding ? 0 : getPaddingTop() + paddingTopExtra;
            int paddingRightReal = ignorePadding ? 0 : getPaddingRight() + paddingRightExtra;
            int paddingBottomReal = ignorePadding ? 0 : getPaddingBottom() + paddingBottomExtra;
            for (int x = 0, count = getChildCount(); x < count; x++)
                getChildAt(x).layout(paddingLeftReal, paddingTopReal,
                        right - left - paddingRightReal,
                        bottom - top - paddingBottomReal);
        } else
            super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ignorePadding || impartPadding) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The layout takes the spec sizes as given, whatever their modes.
            setMeasuredDimension(width, height);
            int paddingLeftReal = getPaddingLeft() + paddingLeftExtra;
            int paddingTopReal = getPaddingTop() + paddingTopExtra;
            int paddingRightReal = getPaddingRight() + paddingRightExtra;
            int paddingBottomReal = getPaddingBottom() + paddingBottomExtra;
            for (int x = 0, count = getChildCount(); x < count; x++) {
                View child = getChildAt(x);
                // Replaces each child's own padding with this layout's padding plus the extra
                // amounts.
                if (impartPadding)
                    child.setPadding(paddingLeftReal, paddingTopReal, paddingRightReal, paddingBottomReal);
                child.measure(
                        MeasureSpec.makeMeasureSpec(width - (ignorePadding ? 0 : paddingLeftReal + paddingRightReal),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - (ignorePadding ? 0 : paddingTopReal + paddingBottomReal),
                                MeasureSpec.EXACTLY));
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBlockTouch(boolean blockTouch) {
        this.blockTouch = blockTouch;
    }

    /**
     * No layout is requested, so the change applies at the next measure and layout pass.
     */
    public void setIgnorePadding(boolean ignorePadding) {
        this.ignorePadding = ignorePadding;
    }

    /**
     * Like setIgnorePadding, this only takes effect on the next measure and layout pass.
     */
    public void setImpartPadding(boolean impartPadding) {
        this.impartPadding = impartPadding;
    }
}
