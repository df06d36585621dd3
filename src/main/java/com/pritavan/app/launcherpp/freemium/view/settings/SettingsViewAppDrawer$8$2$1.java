/*
 * Auto-scroller bound to the tags scroll view while a row is dragged. It scrolls only vertically,
 * lets the scroll view decide whether vertical scrolling is possible, and keeps the dragged row
 * under the finger as the view scrolls.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.View;

import com.pritavan.android.util.touch.AutoScroller;

class SettingsViewAppDrawer$8$2$1 extends AutoScroller {
    
    final SettingsViewAppDrawer$8$2 touchListener;

    SettingsViewAppDrawer$8$2$1(SettingsViewAppDrawer$8$2 touchListener, View v) {
        super(v);
        this.touchListener = touchListener;
        this.setActivationDelay(0);
        this.setEdgeMode(1);
        this.setMaxVelocity(1500.0f, 1500.0f);
        this.setRampDownDuration(200);
        this.setRampDuration(200);
    }
    
    @Override
    public void citrus() {
    }
    
    @Override
    public boolean canScrollVertically(int direction) {
        return this.touchListener.scrollView.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        this.touchListener.scrollView.scrollBy(dx, dy);
        // Re-applies the drag with the stored row offset shifted by how far the view has scrolled
        // since the last move. Example: offset 300, scroll 100 at touch and scroll now 140 gives
        // moveRow(340).
        this.touchListener.moveRow(this.touchListener.rowOffset + (this.touchListener.scrollView.getScrollY() - this.touchListener.scrollAtTouch));
    }
    
}
