/*
 * Touch listener on a tag row's grab handle that drags the row to reorder the tags list. Down
 * records the touch point and blocks interception. Each move recomputes the row offset,
 * repositions the row through moveRow (which swaps neighbouring rows once a row boundary is
 * crossed) and feeds a synthetic move to the auto-scroller, whose scrolls call moveRow again. Up
 * or cancel animates the row back to zero translation at its new index.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pritavan.android.util.touch.AutoScroller;

class SettingsViewAppDrawer$8$2 implements View.OnTouchListener {
    
    final SettingsViewAppDrawer$8 callbacks;
    final AutoScroller flingHelper;
    private float touchDownY;
    final View row;
    final ScrollView scrollView;
    final LinearLayout rowsLayout;
    /**
     * Last target index a reorder was handled for; starting at -1 means the first in-range target
     * is always treated as new.
     */
    private int draggedIndex;
    float rowOffset;
    int scrollAtTouch;
    
    SettingsViewAppDrawer$8$2(SettingsViewAppDrawer$8 callbacks, ScrollView scrollView, View row, LinearLayout rowsLayout) {
        this.callbacks = callbacks;
        this.scrollView = scrollView;
        this.row = row;
        this.rowsLayout = rowsLayout;
        this.draggedIndex = -1;
        this.flingHelper = new SettingsViewAppDrawer$8$2$1(this, this.scrollView);
    }
    
    public void citrus() {
    }
    
    /**
     * Translates the row so the touch point stays under newY, then clamps it inside the rows
     * layout: a negative top is pushed back to 0, and a bottom past the layout's end is pulled
     * back in.
     */
    final void moveRow(float newY) {
        this.row.setTranslationY(newY - this.touchDownY);
        if (this.row.getY() < 0) {
            this.row.setTranslationY(this.row.getTranslationY() - this.row.getY());
        } else if (this.row.getY() > (this.rowsLayout.getHeight() - this.row.getHeight())) {
            this.row.setTranslationY(this.row.getTranslationY() + (this.rowsLayout.getHeight() - this.row.getHeight() - this.row.getY()));
        }
        int childCount = this.rowsLayout.getChildCount();
        int indexOfDragged = this.rowsLayout.indexOfChild(this.row);
        // Rounded number of row heights dragged. With height 100, a translation of 160 gives 2 and
        // 40 gives 0, so a swap starts once the row is more than half a row away.
        int offsetRows = Math.round(this.row.getTranslationY() / (float)this.row.getHeight());
        int requestedIndex = indexOfDragged + offsetRows;
        if (requestedIndex >= 0 && requestedIndex < childCount) {
            if (this.draggedIndex != requestedIndex) {
                this.draggedIndex = requestedIndex;
                if (requestedIndex < indexOfDragged) {
                    // Each row between the target and the current index moves one slot down, but
                    // is first offset one row height upward so it stays put visually, then
                    // animates to its new place.
                    for (int i = requestedIndex; i < indexOfDragged; i++) {
                        View adjacentRow = this.rowsLayout.getChildAt(i);
                        adjacentRow.setTranslationY(adjacentRow.getTranslationY() - this.row.getHeight());
                        this.rowsLayout.removeView(adjacentRow);
                        this.rowsLayout.addView(adjacentRow, i + 1);
                        adjacentRow.animate().translationY(0);
                    }
                    // The dragged row's translation and the stored offset gain one row height; for
                    // a one-slot move this cancels the layout shift and keeps the row under the
                    // finger.
                    this.row.setTranslationY(this.row.getTranslationY() + this.row.getHeight());
                    this.rowOffset = this.rowOffset + (float)this.row.getHeight();
                } else if (requestedIndex > indexOfDragged) {
                    for (int i = indexOfDragged + 1; i <= requestedIndex; i++) {
                        View adjacentRow = this.rowsLayout.getChildAt(i);
                        adjacentRow.setTranslationY(adjacentRow.getTranslationY() + this.row.getHeight());
                        this.rowsLayout.removeView(adjacentRow);
                        this.rowsLayout.addView(adjacentRow, i - 1);
                        adjacentRow.animate().translationY(0);
                    }
                    this.row.setTranslationY(this.row.getTranslationY() - this.row.getHeight());
                    this.rowOffset = this.rowOffset - (float)this.row.getHeight();
                }
            }
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownY = event.getY();
                // Stops the scroll view and its ancestors from intercepting, so the gesture stays
                // a drag instead of turning into a scroll.
                this.scrollView.requestDisallowInterceptTouchEvent(true);
                this.flingHelper.setEnabled(true);
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.scrollView.requestDisallowInterceptTouchEvent(false);
                this.flingHelper.setEnabled(false);
                this.row.animate().translationY(0).setDuration((int)(200.0f * this.callbacks.drawer.themeConfig.getAnimationScale()));
                break;
                
            // Event Y is relative to the grab handle, which moves with the row, so adding the
            // row's translation gives the finger position against the untranslated row.
            case MotionEvent.ACTION_MOVE:
                // use the new Y to move and animate where necessary
                this.rowOffset = event.getY() + this.row.getTranslationY();
                this.scrollAtTouch = this.scrollView.getScrollY();
                this.moveRow(this.rowOffset);
                // forward the event to the scroll view's touch listener
                float x = event.getX();
                float y = event.getY();
                // drawer.bounds is one shared rectangle, so the row's origin must be added before
                // the rectangle is refilled with the scroll view's. Example: y 20, row top 500 and
                // scroll top 300 give 220 in scroll-view coordinates.
                this.callbacks.drawer.activity.getViewBounds(row, true, this.callbacks.drawer.bounds);
                x += this.callbacks.drawer.bounds.left;
                y += this.callbacks.drawer.bounds.top;
                this.callbacks.drawer.activity.getViewBounds(scrollView, true, this.callbacks.drawer.bounds);
                x -= this.callbacks.drawer.bounds.left;
                y -= this.callbacks.drawer.bounds.top;
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent forwarded = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_MOVE, x, y, 0);
                this.flingHelper.onTouch(this.scrollView, forwarded);
                forwarded.recycle();
                break;
        }
        // Consuming every event keeps the whole gesture, including up and cancel, coming to this
        // listener.
        return true;
    }
    
}
