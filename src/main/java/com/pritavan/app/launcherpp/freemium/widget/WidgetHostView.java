package com.pritavan.app.launcherpp.freemium.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Shows one app widget inside a WidgetView. A long press anywhere on it, also on the widget's own
 * clickable views, is handed to the long-click target, so the grid's popup menu and drag run.
 */
public class WidgetHostView extends AppWidgetHostView {

    private View longClickTarget;

    private final int touchSlop;

    private float downX;

    private float downY;

    private boolean longPressed;

    private final Runnable longPressCheck = new Runnable() {
        @Override
        public void run() {
            if (longClickTarget != null && longClickTarget.performLongClick()) {
                longPressed = true;
            }
        }
    };

    public WidgetHostView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLongClickTarget(View target) {
        longClickTarget = target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                downX = event.getX();
                downY = event.getY();
                removeCallbacks(longPressCheck);
                postDelayed(longPressCheck, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    removeCallbacks(longPressCheck);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressCheck);
                break;
        }
        // After the long press the rest of the gesture is taken from the widget, which gets a
        // cancel instead of a click.
        return longPressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (longPressed) {
            return true;
        }
        // No view of the widget took the touch, so the target gets it and detects the long press
        // itself.
        removeCallbacks(longPressCheck);
        return super.onTouchEvent(event);
    }
}
