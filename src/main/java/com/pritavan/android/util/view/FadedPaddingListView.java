/*
 * A ListView that draws its children through saved layers covering the top and bottom padding
 * bands, so content there is composited faded; with no padding it draws normally.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ListView;

public class FadedPaddingListView extends ListView {
    /**
     * When each layer is composited back, only this paint's alpha, 0x5F out of 0xFF, acts on the
     * layer's pixels.
     */
    private Paint fadePaint = new Paint();

    /**
     * All three constructors set fadePaint up the same way, so a change to the paint setup has to
     * be made in each of them.
     */
    public FadedPaddingListView(Context context) {
        super(context);
        fadePaint.setStyle(Paint.Style.FILL);
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        fadePaint.setColor(0x5FFFFFFF);
    }

    public FadedPaddingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadePaint.setStyle(Paint.Style.FILL);
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        fadePaint.setColor(0x5FFFFFFF);
    }

    public FadedPaddingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fadePaint.setStyle(Paint.Style.FILL);
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        fadePaint.setColor(0x5FFFFFFF);
    }

    public void citrus() {}

    @Override
    public void dispatchDraw(Canvas canvas) {
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();

        // Layers need offscreen buffers, so this path is taken only when some padding exists.
        if (topPadding > 0 || bottomPadding > 0) {
            // Recording the save count lets restoreToCount pop however many layers were pushed,
            // one or two.
            int count = canvas.getSaveCount();

            // 4: layer with alpha channel
            if (topPadding > 0)
                canvas.saveLayer(0, 0, getWidth(), topPadding, fadePaint, 4);
            if (bottomPadding > 0)
                canvas.saveLayer(0, getHeight() - bottomPadding, getWidth(), getHeight(),
                        fadePaint, 4);

            super.dispatchDraw(canvas);

            canvas.restoreToCount(count);
        } else
            super.dispatchDraw(canvas);
    }
}
