/*
 * An ImageView whose measured height is forced to equal the width that the normal measure
 * produced.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void citrus() {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first so the width reflects the spec and the image; the height it
        // computes is then discarded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set a square layout.
        int baseSize = getMeasuredWidth();
        setMeasuredDimension(baseSize, baseSize);
    }

}
