/*
 * Rearranges the items of one grid screen while another item is dragged over it, keeping the other
 * items packed in reading order and opening a gap where the dragged item would land. The
 * constructor copies each enabled, non-omitted item view into four parallel slot arrays. arrange
 * is called for each drag position: it converts the position into grid cells, decides whether the
 * pointer rests on an item's center or needs a reflow, and builds a new layout with layoutAt.
 * scheduleReflow reports changed cells through the Callback and commits the layout to the trial
 * slots, at once or after 300 ms. finish then moves the items to the committed layout or back
 * home.
 */
package com.pritavan.app.launcherpp.freemium.view.screen.placement;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.screen.placement.Rearranger.Callback.Anchor;

@SuppressLint("RtlHardcoded")
public class RearrangeLogic implements Rearranger {
    private LauncherActivity launcher;
    private DragLayer dragLayer;

    private ViewFixedGridLayout gridLayout;

    private SpanGrid dataScreen;

    /**
     * When true, arrange passes isOnlyInner to findAnchor, so the center test is skipped and only
     * edge anchors come back.
     */
    private boolean freeform;

    private int rowCount;
    private int colCount;

    private Callback callback;

    /**
     * Item-rect corner, drop cell and anchor recorded by the last arrange call; a drop that finds
     * all of them unchanged returns early. reset and finish set them to Integer.MIN_VALUE and
     * INVALID so the next call sees a change.
     */
    private int lastTop = -1;
    private int lastLeft = -1;
    private int lastY = -1;
    private int lastX = -1;
    private Callback.Anchor lastAnchor = Anchor.INVALID;

    /**
     * Four index-aligned views of the same items, null at the same indices: homeSlots keeps the
     * starting cells, slots is the working layout rebuilt by each arrange, appliedSlots holds the
     * cells last reported through onItemMoved, and trialSlots holds the layout the pending move
     * last committed, which occupancy checks and finish(true) read.
     */
    private GridSlot[] homeSlots = new GridSlot[0];
    private GridSlot[] slots = new GridSlot[0];
    private GridSlot[] appliedSlots = new GridSlot[0];
    private GridSlot[] trialSlots = new GridSlot[0];

    private Rect screenBounds = new Rect();

    /**
     * Scratch values overwritten by each arrange: dropRect and cellRect are in pixels, itemRect is
     * in grid cells with inclusive right and bottom, pointRect is a one-cell pixel box around the
     * pointer, and dropPoint is the cell under it with x as column and y as row.
     */
    private Rect dropRect = new Rect();
    private Rect itemRect = new Rect();
    private Rect cellRect = new Rect();
    private Rect pointRect = new Rect();
    private Point dropPoint = new Point();

    /**
     * Outcome of the latest arrange, handed back by finish.
     */
    private boolean moved;

    /**
     * Set through setSuspended; while true, layoutAt leaves all items at their home cells and
     * fails, and arrange schedules no reflow.
     */
    private boolean locked;

    /**
     * Reading-order cell compared with the target inside the pending move while locked; targets
     * past it are replaced by the dragged item's own cell.
     */
    private int anchorRow;
    private int anchorCol;

    /**
     * Commit step built by scheduleReflow; it is cancelled on each new reflow, center hover,
     * no-space result, reset and finish, so at most one is posted on the drag layer.
     */
    private Runnable pendingMove;

    /**
     * Last cell sent to onTargetCell, or -1 before any; used to skip duplicate reports in the
     * pending move and, when a layout fails, to repeat the previous target instead of searching
     * for space.
     */
    private int hoverRow = -1;
    private int hoverCol = -1;

    /**
     * Scratch rect and point reused for slot bounds and index-to-cell conversions.
     */
    private Rect tempRect = new Rect();
    private Point tempPoint = new Point();

    /**
     * Takes the launcher from the grid layout's context, so the layout must belong to a
     * LauncherActivity; row and column counts are cached here for the fallback search and the
     * pending move.
     */
    public RearrangeLogic(ViewFixedGridLayout gridLayout, SpanGrid dataScreen, boolean freeform, Callback callback) {
        launcher = (LauncherActivity) gridLayout.getContext();
        dragLayer = launcher.getDragLayer();
        this.gridLayout = gridLayout;
        this.dataScreen = dataScreen;
        this.freeform = freeform;

        rowCount = dataScreen.getRowCount();
        colCount = dataScreen.getColumnCount();

        this.callback = callback;

        // Arrays are sized by child count, but skipped views leave trailing entries null, so the
        // loops below test for null.
        int size = gridLayout.getChildCount();
        homeSlots = new GridSlot[size];
        slots = new GridSlot[size];
        appliedSlots = new GridSlot[size];
        trialSlots = new GridSlot[size];

        int spanSize = dataScreen.getSpanSize();

        int index = 0;

        // Walks the grid in reading order, one span-size step at a time, so slot indices follow
        // the items' top-to-bottom, left-to-right order; omitted or disabled items get no slot and
        // are not moved here.
        for (int y = 0; y < rowCount; y += spanSize) {
            for (int x = 0; x < colCount; x += spanSize) {
                ScreenItemView itemView = (ScreenItemView) gridLayout.getItemViewAt(x, y);

                if (itemView != null) {
                    if (itemView.isOmitInRearrange() || !itemView.getDataScreenItem().isEnabled()) {
                        continue;
                    }

                    // Each array gets its own GridSlot so the four layouts can change
                    // independently.
                    homeSlots[index] = new GridSlot(itemView, index);

                    slots[index] = new GridSlot(itemView, index);

                    appliedSlots[index] = new GridSlot(itemView, index);

                    trialSlots[index] = new GridSlot(itemView, index);

                    index++;
                }
            }
        }
    }

    /**
     * Classifies where rect's center sits relative to rect2: CENTER when it lies in rect2's inner
     * area and isOnlyInner is false, otherwise the edge whose midpoint is nearest by squared
     * distance.
     */
    private Callback.Anchor findAnchor(Rect rect, Rect rect2, boolean isOnlyInner) {
        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;

        int centerX = (right + left) / 2;
        int centerY = (bottom + top) / 2;

        if (!isOnlyInner) {
            // The inner part of the target, a fifth away from each edge, counts as its center.
            int r6left = rect2.left;
            int r6right = rect2.right;
            int r6top = rect2.top;
            int r6bottom = rect2.bottom;
            int offsetX = (r6right - r6left) / 5;
            int offsetY = (r6bottom - r6top) / 5;

            if (((r6left + offsetX) <= centerX) && (r6right - offsetX) > centerX
                    && (r6top + offsetY) <= centerY
                    && (r6bottom - offsetY) > centerY) {
                return Anchor.CENTER;
            }
        }

        int r5left = rect2.left;
        int r5right = rect2.right;
        int r5top = rect2.top;
        int r5bottom = rect2.bottom;
        int r5centerX = (r5right + r5left) / 2;
        int r5centerY = (r5bottom + r5top) / 2;

        // Squared distances to the edge midpoints. Example: rect2 (0,0)-(100,100) and center
        // (30,10) give left 900+1600=2500, top 400+100=500, right 4900+1600=6500, bottom
        // 400+8100=8500, so TOP wins; the center test failed because 10 is under the inset of 20.
        int distLeft = (((int) Math.pow(centerX - r5left, 2.0d))) + ((int) Math.pow(centerY - r5centerY, 2.0d));
        int distTop = (((int) Math.pow(centerX - r5centerX, 2.0d))) + ((int) Math.pow(centerY - r5top, 2.0d));
        int distRight = (((int) Math.pow(centerX - r5right, 2.0d))) + ((int) Math.pow(centerY - r5centerY, 2.0d));
        int distBottom = (((int) Math.pow(centerX - r5centerX, 2.0d))) + ((int) Math.pow(centerY - r5bottom, 2.0d));

        // Strict comparisons keep the earlier anchor on ties, in the order LEFT, TOP, RIGHT,
        // BOTTOM.
        Anchor anchor = Anchor.LEFT;
        int bestDist = distLeft;

        if (distTop < bestDist) {
            anchor = Anchor.TOP;
            bestDist = distTop;
        }

        if (distRight < bestDist) {
            anchor = Anchor.RIGHT;
            bestDist = distRight;
        }

        if (distBottom < bestDist) {
            anchor = Anchor.BOTTOM;
        }

        return anchor;
    }

    /**
     * Pushes the working layout in slots to the screen, then queues the step that commits it to
     * trialSlots and announces the target cell; row and col are the target's top-left cell, read
     * only by that queued step.
     */
    private void scheduleReflow(ScreenItemView itemView, boolean forceRelayout, boolean isDrop, int row, int col, int rowSpan, int colSpan) {
        dragLayer.removeCallbacks(pendingMove);
        pendingMove = null;
        boolean animate = true;
        // Unless the screen type is 8 or the dragged item's info type is 1, a drop with any other
        // item away from its home cell turns animation off, which posts the commit with a delay
        // instead of running it at once.
        if (dataScreen.getType() != 8) {
            if (itemView.getDataScreenItem().getInfo().getType() != 1) {
                int m = 0;
                while (true) {
                    if (m >= slots.length) {
                        break;
                    }
                    if (slots[m] != null && slots[m].item != itemView) {
                        boolean moved = (homeSlots[m].row != slots[m].row) || (homeSlots[m].col != slots[m].col);
                        boolean instant = moved && isDrop;
                        if (instant) {
                            animate = false;
                            break;
                        }
                    }
                    m++;
                }
            }
        }

        // A forced relayout or a plain hover always animates and commits immediately.
        if (forceRelayout || !isDrop) {
            animate = true;
        }

        // Reports only items whose working cell differs from the cell last sent, then records it
        // in appliedSlots so the same move is not sent twice; immediate is the inverse of animate.
        for (int n = 0; n < slots.length; n++) {
            if (slots[n] == null || slots[n].item == itemView) {
                continue;
            }
            if (slots[n].row != appliedSlots[n].row || slots[n].col != appliedSlots[n].col) {
                callback.onItemMoved(appliedSlots[n].item, slots[n].row, slots[n].col, false, !animate);
                appliedSlots[n].row = slots[n].row;
                appliedSlots[n].col = slots[n].col;
            }
        }

        pendingMove = new Runnable() {
            public void citrus() {}

            @Override
            public void run() {
                // Commits the working layout so later arrange calls test occupancy against it.
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == null) {
                        continue;
                    }
                    trialSlots[i].row = slots[i].row;
                    trialSlots[i].col = slots[i].col;
                }

                // Only a drop onto a block left free by the committed layout announces a target
                // cell.
                if (isDrop && isAreaFree(row, col, rowSpan, colSpan, trialSlots)) {
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i] == null) {
                            continue;
                        }

                        int targetRow = row;
                        int targetCol = col;

                        // While locked, a target later in reading order than the anchor cell falls
                        // back to the dragged item's own cell, read from its getX and getY.
                        boolean isAnchored = locked && ((row * colCount) + col) > ((anchorRow * colCount) + anchorCol);

                        if (isAnchored) {
                            targetRow = itemView.getDataScreenItem().getX(dataScreen);
                            targetCol = itemView.getDataScreenItem().getY(dataScreen);
                        }

                        int targetIndex = dataScreen.indexOf(targetRow, targetCol);

                        int trialCount = 0;

                        for (GridSlot trialSlot : trialSlots) {
                            if (trialSlot != null) {
                                trialCount++;
                            }
                        }

                        // A target past the occupied indices is pulled back to the cell
                        // indexToPoint gives for the slot count; with five trial slots, a target
                        // whose index is 7 becomes the cell for index 5, right after the items.
                        if (targetIndex < trialCount) {
                            if (hoverRow != targetRow || hoverCol != targetCol) {
                                hoverRow = targetRow;
                                hoverCol = targetCol;
                                callback.onTargetCell(targetRow, targetCol);
                            }
                        } else {
                            dataScreen.indexToPoint(trialCount, tempPoint);

                            if (hoverRow != tempPoint.y || hoverCol != tempPoint.x) {
                                hoverRow = tempPoint.y;
                                hoverCol = tempPoint.x;
                                callback.onTargetCell(tempPoint.y, tempPoint.x);
                            }
                        }
                    }
                }

                pendingMove = null;
            }
        };

        // Runs the commit now when animating, otherwise after 300 ms on the drag layer, where a
        // later reschedule, reset or finish can still cancel it.
        if (animate) {
            pendingMove.run();
        } else {
            dragLayer.postDelayed(pendingMove, 300);
        }
    }

    /**
     * Rebuilds slots as a packed reading-order list with one gap at the target; returns false when
     * the target block leaves the grid, when an item would be pushed past the grid's edge, or
     * while locked.
     */
    private boolean layoutAt(int row, int col, int rowSpan, int colSpan, Rect dropRect, Rect cellRect, boolean arranged) {
        if (row < 0 || col < 0 || row + rowSpan > dataScreen.getRowCount() || col + colSpan > dataScreen.getColumnCount()) {
            return false;
        }

        boolean possible = true;

        if (!locked) {
            int spanSize = dataScreen.getSpanSize();
            int rowCount = dataScreen.getRowCount();
            int colCount = dataScreen.getColumnCount();

            // Refill the other items in reading order, leaving a gap at the target position.
            int gapPosition = (row / spanSize * colCount + col / spanSize);

            // Example with span size 1 and four columns: a target at row 1, column 2 gives gap 6,
            // so the first six items fill cells 0 to 5 and the seventh takes cell 7, which is row
            // 1, column 3.
            int position = 0;

            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    continue;
                }
                int cell;

                if (position < gapPosition) {
                    cell = position;
                } else {
                    cell = position + 1;
                }

                position++;

                int cellRow = cell / (colCount / spanSize);
                slots[i].row = cellRow * spanSize;
                slots[i].col = (cell - cellRow * (colCount / spanSize)) * spanSize;

                // On a full grid the last item shifted past the gap lands beyond the last row, and
                // the whole layout is rejected.
                if (slots[i].row < 0 || slots[i].row > rowCount - slots[i].rowSpan
                        || slots[i].col < 0 || slots[i].col > colCount - slots[i].colSpan) {
                    possible = false;
                    break;
                }
            }
        } else {
            // While locked no item shifts: slots returns to the home layout and the layout counts
            // as failed.
            for (int i = 0; i < homeSlots.length; i++) {
                if (homeSlots[i] == null) {
                    slots[i] = null;
                } else {
                    slots[i].copyFrom(homeSlots[i]);
                }
            }
            possible = false;
        }

        return possible;
    }

    /**
     * Treats both rects as inclusive cell ranges, so sharing one row or column counts: columns 0–1
     * and 1–2 intersect, 0–1 and 2–3 do not.
     */
    private boolean intersects(Rect a, Rect b) {
        return a.left <= b.right && b.left <= a.right && a.top <= b.bottom && b.top <= a.bottom;
    }

    /**
     * Uses half-open spans: a slot at column 2 with span 2 covers columns 2 and 3, so an area
     * starting at column 4 is clear of it. Stops at the first overlap.
     */
    private boolean isAreaFree(int top, int left, int rowSpan, int colSpan, GridSlot[] slots) {
        boolean possible = true;

        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                continue;
            }

            if (((slots[i].col < left + colSpan)
                    && (left < slots[i].col + slots[i].colSpan))
                    && (slots[i].row < top + rowSpan)
                    && (top < slots[i].row + slots[i].rowSpan)) {
                possible = false;
                break;
            }
        }

        return possible;
    }

    /**
     * Cancels any queued commit and forgets the last drag reading so the next arrange reprocesses
     * its position; hover cell and slot layouts are kept.
     */
    @Override
    public void reset() {
        dragLayer.removeCallbacks(pendingMove);
        pendingMove = null;
        lastTop = Integer.MIN_VALUE;
        lastLeft = Integer.MIN_VALUE;
        lastY = Integer.MIN_VALUE;
        lastX = Integer.MIN_VALUE;
        lastAnchor = Anchor.INVALID;
    }

    @Override
    public void setSuspended(boolean suspended) {
        locked = suspended;
    }

    @Override
    public void onDragUpdate(boolean inDrag, int x, int y) {
    }

    /**
     * Handles one drag position; dropPoint holds the dragged view's pixel bounds and x, y the
     * pointer. The result, also kept for finish, says whether a placement was found. forceRelayout
     * recomputes layouts without firing callbacks or reflows, and noForcedMove keeps the item on
     * its own cell when no gap can be opened.
     */
    @Override
    public boolean arrange(ScreenItemView itemView, Rect dropPoint, int rowSpan, int colSpan, int x, int y, boolean isDrop, boolean isAllowOverlap, boolean forceRelayout, boolean noForcedMove) {
        // Overlapping placement is not supported; callers must pass false.
        if (isAllowOverlap) {
            throw new IllegalArgumentException("isAllowOverlap cannot be true for AppDrawerRearrangeLogic");
        }

        int width = gridLayout.getWidth();
        int height = gridLayout.getHeight();

        launcher.getViewBounds(gridLayout, true, screenBounds);

        // dropRect takes the pixel size of a rowSpan by colSpan block and is centered on the
        // dragged view: a 60×60 block over bounds (100,200)-(180,280) moves to left 110, top 210.
        dataScreen.getCellRect(0, 0, rowSpan, colSpan, screenBounds, width, height, this.dropRect);
        this.dropRect.offsetTo((dropPoint.left + dropPoint.right) / 2 - (this.dropRect.right - this.dropRect.left) / 2, (dropPoint.top + dropPoint.bottom) / 2 - (this.dropRect.bottom - this.dropRect.top) / 2);

        // For single-cell items the block's center replaces x and y, so the hit cell follows the
        // dragged view.
        if (rowSpan == 1 && colSpan == 1) {
            x = (this.dropRect.left + this.dropRect.right) / 2;
            y = (this.dropRect.top + this.dropRect.bottom) / 2;
        }

        // itemRect becomes the cells the block would cover, with inclusive right and bottom, hence
        // the +1 when cellRect converts it back to pixels.
        dataScreen.getSpanRect(this.dropRect, rowSpan, colSpan, screenBounds, width, height, this.itemRect);
        dataScreen.getCellRect(this.itemRect.top, this.itemRect.left, (this.itemRect.bottom - this.itemRect.top) + 1, (this.itemRect.right - this.itemRect.left) + 1, screenBounds, gridLayout.getWidth(), gridLayout.getHeight(), this.cellRect);

        // dropPoint becomes the cell under (x, y), with x as column and y as row.
        dataScreen.getCellAtPoint(x, y, screenBounds, width, height, this.dropPoint);

        // pointRect is a one-cell box around (x, y); findAnchor tests its center against the
        // hovered item.
        int cellWidth = (this.dropRect.right - this.dropRect.left) / colSpan;
        int cellHeight = (this.dropRect.bottom - this.dropRect.top) / rowSpan;
        this.pointRect.set(x - (cellWidth / 2), y - (cellHeight / 2), (cellWidth / 2) + x, (cellHeight / 2) + y);

        // Region is the block's top-left cell and point the cell under the pointer; each is
        // compared with the last reading to decide which callbacks fire and whether anything
        // changed.
        boolean changedRegion = this.lastLeft != this.itemRect.left || this.lastTop != this.itemRect.top;
        boolean changedPoint = this.lastX != this.dropPoint.x || this.lastY != this.dropPoint.y;

        // Finds a committed slot that still sits at its home cell and contains the drop cell; an
        // item already moved aside by the committed layout is not a center target.
        GridSlot existingSlot = null;
        for (int homeSlotIndex = 0; homeSlotIndex < trialSlots.length; homeSlotIndex++) {
            if (trialSlots[homeSlotIndex] != null && trialSlots[homeSlotIndex].row == homeSlots[homeSlotIndex].row && trialSlots[homeSlotIndex].col == homeSlots[homeSlotIndex].col && trialSlots[homeSlotIndex].col <= this.dropPoint.x && trialSlots[homeSlotIndex].col + trialSlots[homeSlotIndex].colSpan > this.dropPoint.x && trialSlots[homeSlotIndex].row <= this.dropPoint.y && trialSlots[homeSlotIndex].row + trialSlots[homeSlotIndex].rowSpan > this.dropPoint.y) {
                existingSlot = trialSlots[homeSlotIndex];
                break;
            }
        }

        // Tests whether the block overlaps any committed slot, using inclusive bounds on both
        // rects.
        int slotIndex = 0;
        boolean isAreaFree = true;
        while (true) {
            if (slotIndex >= trialSlots.length) {
                break;
            }
            GridSlot gridSlot = trialSlots[slotIndex];
            if (gridSlot != null) {
                this.tempRect.set(gridSlot.col, gridSlot.row, gridSlot.col + gridSlot.colSpan - 1, gridSlot.row + gridSlot.rowSpan - 1);
                if (intersects(this.itemRect, this.tempRect)) {
                    isAreaFree = false;
                    break;
                }
            }
            slotIndex++;
        }

        Anchor anchor;

        if (existingSlot == null) {
            anchor = Anchor.INVALID;
        } else {
            dataScreen.getCellRect(existingSlot.row, existingSlot.col, existingSlot.rowSpan, existingSlot.colSpan, screenBounds, gridLayout.getWidth(), gridLayout.getHeight(), tempRect);
            // Edge-only anchors apply while hovering, on freeform screens and for info type 1, so
            // only a drop can select an item's center.
            boolean isOnlyInner = !isDrop || freeform || itemView.getDataScreenItem().getInfo().getType() == 1;
            anchor = findAnchor(this.pointRect, this.tempRect, isOnlyInner);
        }

        boolean changedAnchor = anchor != this.lastAnchor;

        // A drop repeated at the same region, cell and anchor changes nothing and just confirms
        // success.
        if (isDrop && !changedRegion && !changedPoint && !changedAnchor) {
            this.moved = true;
            return true;
        } else if (isDrop && existingSlot == null && !changedRegion && !changedPoint) {
            this.lastLeft = this.itemRect.left;
            this.lastTop = this.itemRect.top;
            this.lastX = this.dropPoint.x;
            this.lastY = this.dropPoint.y;
            this.lastAnchor = anchor;
            this.moved = true;
            return true;
        } else {
            // Position callbacks fire only for the readings that changed, and never during a
            // forced relayout.
            if (changedPoint && !forceRelayout) {
                this.callback.onDropPointMoved(this.dropPoint.y, this.dropPoint.x);
            }
            if (changedRegion && !forceRelayout) {
                this.callback.onItemShifted(this.itemRect.top, this.itemRect.left);
            }
            // Center hover, or staying on the same cells after one: the other items go back home,
            // a reflow pushes that layout, and the item under the pointer is highlighted.
            if (existingSlot != null && (anchor == Anchor.CENTER || (this.lastAnchor == Anchor.CENTER && !changedRegion && !changedPoint))) {
                this.dragLayer.removeCallbacks(this.pendingMove);
                for (int i = 0; i < this.homeSlots.length; i++) {
                    if (this.homeSlots[i] == null) {
                        this.slots[i] = null;
                    } else {
                        this.slots[i].copyFrom(this.homeSlots[i]);
                    }
                }
                int top = this.itemRect.top;
                int left = this.itemRect.left;
                if (!forceRelayout && !this.locked) {
                    scheduleReflow(itemView, false, isDrop, top, left, rowSpan, colSpan);
                }
                if (!forceRelayout) {
                    this.callback.onHighlight(existingSlot.item);
                }

                this.lastLeft = this.itemRect.left;
                this.lastTop = this.itemRect.top;
                this.lastX = this.dropPoint.x;
                this.lastY = this.dropPoint.y;
                // lastAnchor changes here only when it was CENTER and the region or cell moved.
                if (this.lastAnchor == Anchor.CENTER && (changedRegion || changedPoint)) {
                    this.lastAnchor = anchor;
                }
                this.moved = true;

                return true;
            } else {
                boolean success;
                // appliedSlots takes the previous working layout before slots is reset to home, so
                // scheduleReflow reports only items whose cell differs from that layout.
                for (int k = 0; k < this.slots.length; k++) {
                    if (this.slots[k] == null) {
                        this.appliedSlots[k] = null;
                    } else {
                        this.appliedSlots[k].copyFrom(this.slots[k]);
                    }
                }
                for (int l = 0; l < this.homeSlots.length; l++) {
                    if (this.homeSlots[l] == null) {
                        this.slots[l] = null;
                    } else {
                        this.slots[l].copyFrom(this.homeSlots[l]);
                    }
                }

                int top = this.itemRect.top;
                int left = this.itemRect.left;

                success = layoutAt(top, left, rowSpan, colSpan, this.dropRect, this.cellRect, isAreaFree);

                if (success) {
                    boolean immediateMove;

                    // On a drop whose block is free in the committed layout, the target is
                    // announced now, clamped to the item count as in the pending move.
                    if (isDrop && isAreaFree(top, left, rowSpan, colSpan, this.trialSlots)) {
                        int index = dataScreen.indexOf(top, left);

                        int trialCount = 0;

                        for (GridSlot trialSlot : trialSlots) {
                            if (trialSlot != null) {
                                trialCount++;
                            }
                        }

                        if (index < trialCount) {
                            if (!forceRelayout) {
                                hoverRow = top;
                                hoverCol = left;
                                callback.onTargetCell(top, left);
                            }
                        } else {
                            dataScreen.indexToPoint(trialCount, tempPoint);

                            if (!forceRelayout) {
                                hoverRow = tempPoint.y;
                                hoverCol = tempPoint.x;
                                callback.onTargetCell(tempPoint.y, tempPoint.x);
                            }
                        }

                        immediateMove = true;

                    } else {
                        immediateMove = false;
                    }

                    // The reflow is skipped during a forced relayout or while locked; a free drop
                    // passes true as forceRelayout, which makes the commit run at once.
                    if (!forceRelayout && !locked) {
                        scheduleReflow(itemView, immediateMove, isDrop, top, left, rowSpan, colSpan);
                    }
                } else {
                    // No gap could be opened, so the working layout returns home.
                    for (int m = 0; m < this.homeSlots.length; m++) {
                        if (this.homeSlots[m] == null) {
                            this.slots[m] = null;
                        } else {
                            this.slots[m].copyFrom(this.homeSlots[m]);
                        }
                    }

                    // The dragged item keeps its own cell, which also becomes the recorded region;
                    // the result is true only for a drop.
                    if (noForcedMove) {
                        GridItem dataItem = itemView.getDataScreenItem();

                        if (!forceRelayout) {
                            hoverRow = dataItem.getX(dataScreen);
                            hoverCol = dataItem.getY(dataScreen);
                            callback.onTargetCell(dataItem.getX(dataScreen), dataItem.getY(dataScreen));
                        }

                        if (!forceRelayout && !locked) {
                            scheduleReflow(itemView, true, isDrop, top, left, rowSpan, colSpan);
                        }

                        this.lastLeft = dataItem.getY(dataScreen);
                        this.lastTop = dataItem.getX(dataScreen);
                        this.lastX = this.dropPoint.x;
                        this.lastY = this.dropPoint.y;
                        this.lastAnchor = anchor;

                        this.moved = isDrop;

                        return moved;
                    }

                    // Before any target has been announced, falls back to searching the committed
                    // layout.
                    if (hoverRow == -1 || hoverCol == -1) {
                        // Look for the first free area that fits the dragged item.
                        GridSlot[][] grid = new GridSlot[this.rowCount][this.colCount];
                        // Occupancy map of committed slots; slots reaching off the grid are left
                        // out.
                        for (int i = 0; i < this.trialSlots.length; i++) {
                            GridSlot trialGridSlot = this.trialSlots[i];
                            if (trialGridSlot != null && trialGridSlot.row >= 0 && trialGridSlot.row + trialGridSlot.rowSpan <= this.rowCount && trialGridSlot.col >= 0 && trialGridSlot.col + trialGridSlot.colSpan <= this.colCount) {
                                for (int cellRow = trialGridSlot.row; cellRow < trialGridSlot.row + trialGridSlot.rowSpan; cellRow++) {
                                    for (int cellCol = trialGridSlot.col; cellCol < trialGridSlot.col + trialGridSlot.colSpan; cellCol++) {
                                        grid[cellRow][cellCol] = trialGridSlot;
                                    }
                                }
                            }
                        }
                        // Scans top-left corners in reading order, only where the block fits
                        // inside the grid.
                        for (int freeRow = 0; freeRow < this.rowCount; freeRow++) {
                            if (freeRow + rowSpan <= this.rowCount) {
                                for (int freeCol = 0; freeCol < this.colCount && freeCol + colSpan <= this.colCount; freeCol++) {
                                    boolean free = true;
                                    for (int cellRow = freeRow; cellRow < freeRow + rowSpan; cellRow++) {
                                        for (int cellCol = freeCol; cellCol < freeCol + colSpan; cellCol++) {
                                            if (grid[cellRow][cellCol] != null) {
                                                free = false;
                                            }
                                        }
                                    }
                                    // A free corner copies the committed layout into slots; it is
                                    // accepted only when its index lies within the item count or
                                    // the screen type is 8, otherwise scanning goes on.
                                    if (free) {
                                        for (int i = 0; i < this.trialSlots.length; i++) {
                                            if (this.trialSlots[i] == null) {
                                                this.slots[i] = null;
                                            } else {
                                                this.slots[i].copyFrom(this.trialSlots[i]);
                                            }
                                        }

                                        int freeIndex = dataScreen.indexOf(freeRow, freeCol);

                                        int slotCount = 0;

                                        for (GridSlot trialSlot : trialSlots) {
                                            if (trialSlot != null) {
                                                slotCount++;
                                            }
                                        }

                                        if (freeIndex < slotCount || dataScreen.getType() == 8) {
                                            if (!forceRelayout) {
                                                hoverRow = freeRow;
                                                hoverCol = freeCol;
                                                callback.onTargetCell(freeRow, freeCol);
                                            }

                                            if (!forceRelayout && !locked) {
                                                scheduleReflow(itemView, true, isDrop, top, left, rowSpan, colSpan);
                                            }

                                            this.lastLeft = this.itemRect.left;
                                            this.lastTop = this.itemRect.top;
                                            this.lastX = this.dropPoint.x;
                                            this.lastY = this.dropPoint.y;
                                            this.lastAnchor = anchor;

                                            this.moved = true;

                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                        // No free area qualifies: the queued commit is cancelled and onNoSpace
                        // fires; control falls through and the call reports failure.
                        this.dragLayer.removeCallbacks(this.pendingMove);
                        if (!forceRelayout) {
                            this.callback.onNoSpace();
                        }
                    } else {
                        // A target was announced earlier: it is sent again and kept, with the same
                        // recording and result rule as the noForcedMove case.
                        GridItem dataItem = itemView.getDataScreenItem();

                        if (!forceRelayout) {
                            callback.onTargetCell(hoverRow, hoverCol);
                        }

                        if (!forceRelayout && !locked) {
                            scheduleReflow(itemView, true, isDrop, top, left, rowSpan, colSpan);
                        }

                        this.lastLeft = dataItem.getY(dataScreen);
                        this.lastTop = dataItem.getX(dataScreen);
                        this.lastX = this.dropPoint.x;
                        this.lastY = this.dropPoint.y;
                        this.lastAnchor = anchor;

                        this.moved = isDrop;

                        return moved;
                    }
                }

                // Records this reading; the result is true after a successful layout and false
                // after the no-space path.
                this.lastLeft = this.itemRect.left;
                this.lastTop = this.itemRect.top;
                this.lastX = this.dropPoint.x;
                this.lastY = this.dropPoint.y;
                this.lastAnchor = anchor;

                this.moved = success;

                return success;
            }
        }
    }

    /**
     * Ends the drag: cancels the queued commit and moves each item, animated, to its committed
     * cell when applyTrial is true or to its home cell otherwise, keeping slots in step.
     */
    @Override
    public boolean finish(boolean applyTrial, boolean immediateMove) {
        dragLayer.removeCallbacks(pendingMove);

        if (applyTrial) {
            for (int i = 0; i < trialSlots.length; i++) {
                if (trialSlots[i] != null) {
                    callback.onItemMoved(trialSlots[i].item, trialSlots[i].row, trialSlots[i].col, true, false);
                    slots[i].row = trialSlots[i].row;
                    slots[i].col = trialSlots[i].col;
                }
            }
        } else {
            for (int i = 0; i < homeSlots.length; i++) {
                if (homeSlots[i] != null) {
                    callback.onItemMoved(homeSlots[i].item, homeSlots[i].row, homeSlots[i].col, true, false);
                    slots[i].row = homeSlots[i].row;
                    slots[i].col = homeSlots[i].col;
                }
            }
        }

        // Forgets the last reading so the next drag starts fresh; returns the outcome of the last
        // arrange.
        lastTop = Integer.MIN_VALUE;
        lastLeft = Integer.MIN_VALUE;
        lastY = Integer.MIN_VALUE;
        lastX = Integer.MIN_VALUE;
        lastAnchor = Anchor.INVALID;

        return moved;
    }

    @Override
    public void citrus() {}

    /**
     * Position and span of one item in grid cells, plus its collection index.
     */
    private static class GridSlot {
        ScreenItemView item;
        int index;
        int row;
        int col;
        int colSpan;
        int rowSpan;

        /**
         * Reads row, column and spans from the item's data for its host screen's grid; row comes
         * from getX and column from getY.
         */
        GridSlot(ScreenItemView item, int index) {
            this.item = item;
            this.index = index;
            SpanGrid spanGrid = item.getHostFragmentScreen().getDataScreen();
            GridItem gridItem = item.getDataScreenItem();
            row = gridItem.getX(spanGrid);
            col = gridItem.getY(spanGrid);
            colSpan = gridItem.getColumnSpan(spanGrid);
            rowSpan = gridItem.getRowSpan(spanGrid);
        }

        /**
         * Copies every field, the view included, so a slot can be reset from another array without
         * allocating.
         */
        void copyFrom(GridSlot other) {
            item = other.item;
            index = other.index;
            row = other.row;
            col = other.col;
            colSpan = other.colSpan;
            rowSpan = other.rowSpan;
        }

        public void citrus() {}
    }
}
