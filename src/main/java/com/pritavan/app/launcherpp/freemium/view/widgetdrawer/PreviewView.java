/*
 * An ImageView that cancels a pending long press once the finger has moved more than the system
 * touch slop, on either axis, from where it went down. This way a scroll gesture over a preview
 * doesn't fire the drawer's long-click drag.
 */
package com.pritavan.app.launcherpp.freemium.view.widgetdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PreviewView extends ImageView {

    private float touchDownX;
    private float touchDownY;
    private float touchSlop;

    public PreviewView(Context context) {
        super(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(touchDownX - event.getX());
                float deltaY = Math.abs(touchDownY - event.getY());
                // Each axis is checked separately against the slop. For example, with a slop of
                // 24, a 30 px horizontal drift cancels even if there is no vertical movement.
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    cancelLongPress();
                }
                break;

        }

        // The event is always passed to ImageView, so normal click and long-click detection keeps
        // running.
        return super.onTouchEvent(event);
    }

}
