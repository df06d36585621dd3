/*
 * Contract for reshuffling a grid screen's items under a dragged item: arrange handles each drag
 * position, finish commits or reverts the layout, reset and setSuspended control its state, and
 * Callback receives target cells, highlights, item moves and no-space notices.
 */
package com.pritavan.app.launcherpp.freemium.view.screen.placement;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

@SuppressLint("RtlHardcoded")
public interface Rearranger {
    void reset();

    void setSuspended(boolean suspended);

    void onDragUpdate(boolean inDrag, int x, int y);

    boolean arrange(ScreenItemView item, Rect dropPoint, int rowSpan, int colSpan, int x, int y, boolean isDrop, boolean isAllowOverlap, boolean forceRelayout, boolean noForcedMove);

    boolean finish(boolean applyTrial, boolean immediateMove);

    default void citrus() {
    }

    interface Callback {
        void onTargetCell(int row, int col);

        void onHighlight(ScreenItemView lastRegion);

        void onItemMoved(ScreenItemView item, int row, int col, boolean animate, boolean immediate);

        void onNoSpace();

        void onItemShifted(int row, int col);

        void onDropPointMoved(int row, int col);

        default void citrus() {
        }

        /**
         * Where the pointer sits relative to a hovered item: an edge, its inner center, or INVALID
         * when no item is hovered.
         */
        enum Anchor {
            LEFT,
            TOP,
            RIGHT,
            BOTTOM,
            CENTER,
            INVALID
        }
    }
}
