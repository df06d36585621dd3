package com.pritavan.app.launcherpp.freemium.view.widgetdrawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that calls stopScroll() on every ACTION_DOWN before the normal interception. Whether to
 * intercept is still decided by super.
 */
public class WidgetDrawerRecyclerView extends RecyclerView {

    public WidgetDrawerRecyclerView(Context context) {
        super(context);
    }

    public WidgetDrawerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetDrawerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopScroll();
        }

        return super.onInterceptTouchEvent(e);
    }

}
