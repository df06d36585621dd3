/*
 * Works out how a fixed grid rearranges while an item is dragged over it, and reports the result
 * to a Callback. arrange turns the dragged item's pixel box into a grid drop area. It pushes the
 * items in that area aside in a working layout, using moveCell and falling back to
 * findNearestSpot, then reports the chosen target cell. Four parallel CellState arrays, indexed by
 * child position, hold the layout at construction, the working layout, the layout last reported to
 * the listener and the layout last committed. A grid called occupancy maps each cell to its
 * working occupant. scheduleMove reports displaced items at once and commits the target either
 * immediately or 300 ms later. finish and reset clear the change-tracking state, while
 * setSuspended and onDragUpdate switch the locked and limited modes.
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
public class DragPlacer implements Rearranger {

	private LauncherActivity launcher;
	private DragLayer dragLayer;
	private ViewFixedGridLayout gridLayout;
	private Callback listener;
	private SpanGrid dataScreen;

	/**
	 * When true, arrange asks findAnchor to ignore the centre zone, so hovering over an item never
	 * reaches the CENTER highlight branch.
	 */
	private boolean keepOrder;
	/**
	 * Drop area top/left and touch cell from the previous arrange call, compared to detect
	 * movement; -1 before the first call and Integer.MIN_VALUE after reset or finish, so the next
	 * call always counts as a change.
	 */
	private int lastTop = -1;
	private int lastLeft = -1;
	private int lastTouchY = -1;
	private int lastTouchX = -1;
	/**
	 * Hover direction from the previous call; a difference defeats arrange's early return even
	 * when nothing moved.
	 */
	private Anchor lastDirection = Anchor.INVALID;
	
	/**
	 * Layout at construction; nothing writes it afterwards, so copying it into targetCells undoes
	 * every push. Children skipped in the constructor are null at the same index in all four
	 * arrays.
	 */
	private CellState[] baseCells = new CellState[0];
	/**
	 * Working layout mutated by placeAt, moveCell and findNearestSpot; occupancy points at these
	 * objects, not at copies.
	 */
	private CellState[] targetCells = new CellState[0];
	/**
	 * Positions already sent to the listener through onItemMoved; scheduleMove compares targets
	 * against these to report only real changes.
	 */
	private CellState[] shadowCells = new CellState[0];
	/**
	 * Positions committed when pendingMove runs; hit testing, the free-area check and
	 * findNearestSpot's preferred spot read them.
	 */
	private CellState[] startCells = new CellState[0];

	/**
	 * Grid layout bounds from launcher.getViewBounds, refreshed by every arrange and reused by
	 * placeAt for pixel cell rectangles.
	 */
	private Rect gridRect = new Rect();
	/**
	 * Pixel box of the dragged span, centred on the item's centre.
	 */
	private Rect dragRect = new Rect();
	/**
	 * Drop area in grid units with inclusive edges; top is used as the column index and left as
	 * the row index throughout.
	 */
	private Rect dropRect = new Rect();
	/**
	 * Pixel bounds of the drop area, passed to placeAt to decide which occupants face a push
	 * direction.
	 */
	private Rect tempRect = new Rect();
	/**
	 * One-cell-sized pixel box around the touch point, used to find the hover direction over the
	 * hit item.
	 */
	private Rect hitRect = new Rect();
	private Point touchPoint = new Point();
	/**
	 * Occupant rectangle in grid units with left = row, top = column and inclusive right/bottom,
	 * used to compute push offsets.
	 */
	private Rect cellRect = new Rect();
	private Rect cellBounds = new Rect();
	
	/**
	 * Taken from the screen's getColumnCount, while columnCount comes from getRowCount;
	 * occupancy's dimensions and all bounds checks in moveCell use this pair.
	 */
	private int rowCount;
	
	private int columnCount;
	/**
	 * Indexed [column][row]; each covered cell holds the same CellState instance as targetCells,
	 * and null means free.
	 */
	private CellState[][] occupancy;
	/**
	 * Result of the last placing arrange call; early returns and finish hand it back unchanged.
	 */
	private boolean placed;
	/**
	 * Set through setSuspended; while set, placeAt restores the base layout instead of pushing
	 * occupants.
	 */
	private boolean locked;
	/**
	 * With limited set, a spot is allowed only if column * rowCount + row <= limitRow * rowCount +
	 * limitCol. For example, rowCount 4, limitRow 1 and limitCol 2 give 6, so column 1 row 3
	 * (index 7) is refused.
	 */
	private boolean limited;
	private int limitRow;
	private int limitCol;
	/**
	 * Last cell sent through onTargetCell; -1 means none yet, and arrange re-reports it when
	 * placement fails.
	 */
	private int targetRow = -1;
	private int targetColumn = -1;
	/**
	 * Shared scratch rectangle for findNearestSpot and arrange; its value does not survive between
	 * uses.
	 */
	private Rect scratchRect = new Rect();
	/**
	 * Drop position last reported on the unchanged path of arrange; kept apart from
	 * lastTop/lastLeft.
	 */
	private int lastDropTop = Integer.MIN_VALUE;
	private int lastDropLeft = Integer.MIN_VALUE;
	/**
	 * Commit runnable posted on dragLayer; it is cancelled before each new schedule, so at most
	 * one is pending.
	 */
	private Runnable pendingMove;

	public DragPlacer(ViewFixedGridLayout gridLayout, SpanGrid dataScreen, boolean keepOrder, Callback callback) {
		super();
		// The cast needs the grid's context to be a LauncherActivity; any other context throws
		// ClassCastException here.
		launcher = (LauncherActivity)gridLayout.getContext();
		dragLayer = launcher.getDragLayer();
		this.gridLayout = gridLayout;
		this.dataScreen = dataScreen;
		this.keepOrder = keepOrder;
		this.rowCount = dataScreen.getColumnCount();
		this.columnCount = dataScreen.getRowCount();
		this.listener = callback;
		int childCount = gridLayout.getChildCount();
		baseCells = new CellState[childCount];
		targetCells = new CellState[childCount];
		shadowCells = new CellState[childCount];
		startCells = new CellState[childCount];
		for (int i = 0; i < childCount; i++) {
			ScreenItemView screenItemView = (ScreenItemView)gridLayout.getChildAt(i);
			// Children omitted from rearranging or with a disabled data item stay null, so they
			// never enter occupancy or any overlap check.
			if (!screenItemView.isOmitInRearrange() && screenItemView.getDataScreenItem().isEnabled()) {
				baseCells[i] = new CellState(screenItemView, i);
				targetCells[i] = new CellState(screenItemView, i);
				shadowCells[i] = new CellState(screenItemView, i);
				startCells[i] = new CellState(screenItemView, i);
			}
		}
		occupancy = new CellState[columnCount][rowCount];
		for (int i = 0; i < targetCells.length; i++) {
			CellState itemState = targetCells[i];
			// Items whose span falls outside the grid are kept in the arrays but left out of
			// occupancy.
			if (itemState != null && itemState.column >= 0 &&
				itemState.column + itemState.columnSpan <= columnCount &&
				itemState.row >= 0 &&
				itemState.row + itemState.rowSpan <= rowCount) {
				for (int col = itemState.column; col < itemState.column + itemState.columnSpan; col++) {
					for (int row = itemState.row; row < itemState.row + itemState.rowSpan; row++) {
						occupancy[col][row] = itemState;
					}
				}
			}
		}
	}
	
	/**
	 * Picks the side of cellPosition that itemPosition's centre is nearest to, or CENTER when the
	 * centre lies in the cell's inner zone and ignoreCenter is false.
	 */
	private Anchor findAnchor(Rect itemPosition, Rect cellPosition, boolean ignoreCenter) {
		int x = (itemPosition.right + itemPosition.left) / 2;
		int y = (itemPosition.bottom + itemPosition.top) / 2;
		if (!ignoreCenter) {
			int threshold, threshLeft, threshTop, threshRight, threshBottom;
			// The inner zone is inset by a fifth of each dimension; for a 100×100 cell at the
			// origin it spans 20..80 on both axes, so a centre at (50,50) returns CENTER.
			threshold = (cellPosition.right - cellPosition.left) / 5;
			threshLeft = cellPosition.left + threshold;
			threshRight = cellPosition.right - threshold;
			threshold = (cellPosition.bottom - cellPosition.top) / 5;
			threshTop = cellPosition.top + threshold;
			threshBottom = cellPosition.bottom - threshold;
			if (
				threshLeft <= x && threshRight > x && 
				threshTop <= y && threshBottom > y) {
				return Anchor.CENTER;
			}
		}
		int cx = (cellPosition.right + cellPosition.left) / 2;
		int cy = (cellPosition.bottom + cellPosition.top) / 2;
		// Squared distances from the centre to the midpoint of each edge. For the 100×100 cell and
		// a centre at (90,50): left 8100, right 100, top and bottom 4100, so RIGHT wins.
		int distLeft = (int)Math.pow(x - cellPosition.left, 2) + 
					(int)Math.pow(y - cy, 2);
		int distTop = (int)Math.pow(x - cx, 2) + 
					(int)Math.pow(y - cellPosition.top, 2);
		int distRight = (int)Math.pow(x - cellPosition.right, 2) + 
					(int)Math.pow(y - cy, 2);
		int distBottom = (int)Math.pow(x - cx, 2) + 
					(int)Math.pow(y - cellPosition.bottom, 2);
		// Strict comparisons break ties in the order LEFT, TOP, RIGHT, BOTTOM.
		Anchor direction = Anchor.LEFT;
		int minDist = distLeft;
		if (distTop < minDist) {
			direction = Anchor.TOP;
			minDist = distTop;
		}
		if (distRight < minDist) {
			direction = Anchor.RIGHT;
			minDist = distRight;
		}
		if (distBottom < minDist) {
			direction = Anchor.BOTTOM;
		}
		return direction;
	}

	/**
	 * Grid position of one item: column and row come from getX/getY, rowSpan from getColumnSpan
	 * and columnSpan from getRowSpan. direction remembers the side placeAt last pushed it to.
	 */
	private static class CellState {
		ScreenItemView view;
		int index;
		int column;
		int row;
		int rowSpan;
		int columnSpan;
		Anchor direction;

		CellState(ScreenItemView itemView, int index) {
			view = itemView;
			this.index = index;
			SpanGrid dataScreen = itemView.getHostFragmentScreen().getDataScreen();
			GridItem dataScreenItem = itemView.getDataScreenItem();
			column = dataScreenItem.getX(dataScreen);
			row = dataScreenItem.getY(dataScreen);
			rowSpan = dataScreenItem.getColumnSpan(dataScreen);
			columnSpan = dataScreenItem.getRowSpan(dataScreen);
		}

		/**
		 * Leaves direction untouched, so a remembered push side survives every reset from
		 * baseCells or shadowCells.
		 */
		void copyFrom(CellState rhs) {
			view = rhs.view;
			index = rhs.index;
			column = rhs.column;
			row = rhs.row;
			rowSpan = rhs.rowSpan;
			columnSpan = rhs.columnSpan;
		}
	}
	
	// Moves displaced items, then commits the target cell either at once or after a short delay.
	private void scheduleMove(final ScreenItemView view, final boolean express, final boolean apply, final int column, final int row, final int columnSpan, final int rowSpan) {
		// Drops any older commit, so only the latest placement can report a target cell.
		dragLayer.removeCallbacks(pendingMove);
		pendingMove = null;
		boolean noAnimation = true;
		// A delay is chosen only when applying on a screen whose type is not 7, for an item whose
		// info type is not 1, and some other item has left its base position.
		if (dataScreen.getType() != 7 && view.getDataScreenItem().getInfo().getType() != 1) {
			for (int i = 0; i < targetCells.length; i++) {
				if (targetCells[i] != null &&
					targetCells[i].view != view &&
						((baseCells[i].column != targetCells[i].column ||
						baseCells[i].row != targetCells[i].row) && apply)) {
					noAnimation = false;
				}
			}
		}
		// Express or preview (apply false) calls always commit without delay.
		noAnimation = noAnimation | (express || !apply);
		// Each other item whose working position differs from what was last reported gets one
		// onItemMoved call, and shadowCells then records the new position.
		for (int i = 0; i < targetCells.length; i++) {
			if (targetCells[i] != null && 
				targetCells[i].view != view) {
				if (targetCells[i].column != shadowCells[i].column ||
					targetCells[i].row != shadowCells[i].row) {
					this.listener.onItemMoved(shadowCells[i].view, targetCells[i].column, targetCells[i].row, false, !noAnimation);
					shadowCells[i].column = targetCells[i].column;
					shadowCells[i].row = targetCells[i].row;
				}
			}
		}
		pendingMove = new Runnable() {
			@Override
			public void run() {
				// Committing first copies the working layout into startCells, which later hit
				// tests and findNearestSpot treat as settled.
				for (int i = 0; i < targetCells.length; i++) {
					if (targetCells[i] != null) {
						startCells[i].column = targetCells[i].column;
						startCells[i].row = targetCells[i].row;
					}
				}
				// The target is reported only if no working item covers the area; && binds tighter
				// than ||, so the first branch needs either neither mode set or a linear index
				// inside the limit.
				if (apply && isAreaFree(column, row, columnSpan, rowSpan, targetCells)) {
					if (!locked && !limited || column * rowCount + row <= limitRow * rowCount + limitCol) {
						if (targetColumn != column || targetRow != row) {
							targetColumn = column;
							targetRow = row;
							listener.onTargetCell(column, row);
						}
					} else {
						// Otherwise the dragged item's own data position is reported as the
						// target.
						int targetColumn = view.getDataScreenItem().getX(dataScreen);
						int targetRow = view.getDataScreenItem().getY(dataScreen);
						if (DragPlacer.this.targetColumn != targetColumn || DragPlacer.this.targetRow != targetRow) {
							DragPlacer.this.targetColumn = targetColumn;
							DragPlacer.this.targetRow = targetRow;
							listener.onTargetCell(view.getDataScreenItem().getX(dataScreen), view.getDataScreenItem().getY(dataScreen));
						}
					}
				}
				pendingMove = null;
			}
		};
		// With no delay the commit runs synchronously inside this call.
		if (noAnimation) {
			pendingMove.run();
		} else {
			dragLayer.postDelayed(pendingMove, 300);
		}
	}
	
	// Pushes the items under the drop area aside; returns whether the area could be cleared.
	private boolean placeAt(int row, int col, int rowSpan, int colSpan, Rect dragRect, Rect emptyRect, boolean force) {
		// The first parameter receives a column index (dropRect.top) and is checked against
		// getRowCount, matching occupancy's first index.
		int containerWidth = gridLayout.getWidth();
		int containerHeight = gridLayout.getHeight();
		boolean found = false;
		if (row >= 0 && 
			col >= 0 && 
			row + rowSpan <= dataScreen.getRowCount() && 
			col + colSpan <= dataScreen.getColumnCount()) {
			found = true;
			boolean suppressDrop = true;
			// The loops stop as soon as any occupant cannot be cleared, leaving found false.
			for (int c = row; c < row + rowSpan && found; c++) {
				for (int r = col; r < col + colSpan && found; r++) {
					CellState cellState = occupancy[c][r];
					if (cellState != null && !cellState.view.isOmitInRearrange()) {
						cellRect.set(cellState.row, cellState.column, cellState.row + cellState.rowSpan - 1, cellState.column + cellState.columnSpan - 1);
						dataScreen.getCellRect(cellState.column, cellState.row, cellState.columnSpan, cellState.rowSpan, gridRect, containerWidth, containerHeight, cellBounds);
						Anchor pendingDirection;
						// Only occupants whose pixel bounds touch emptyRect get a push side;
						// others stay INVALID and hit the default case untouched.
						if (intersects(emptyRect, cellBounds)) {
							pendingDirection = findAnchor(dragRect, cellBounds, true);
						} else {
							pendingDirection = Anchor.INVALID;
						}
						// In forced mode the side remembered from an earlier call is reused,
						// keeping pushes stable.
						if (force && cellState.direction != null) {
							pendingDirection = cellState.direction;
						}
						Anchor finalDirection = null;
						// While locked the whole working layout is reset to base and nothing is
						// pushed; found stays true.
						if (locked) {
							for (int i = 0; i < baseCells.length; i++) {
								if (baseCells[i] == null) {
									targetCells[i] = null;
								} else {
									targetCells[i].copyFrom(baseCells[i]);
								}
							}
						} else {
							// Each case tries the preferred side and then the opposite side
							// without cascading, then both sides again with clear set. For RIGHT
							// with dropRect.left 3 and an occupant at row 3 spanning 2 (right edge
							// 4), the first offset is 3-4-1 = -2, giving rows 1..2 just before the
							// drop area.
							switch (pendingDirection) {
							case RIGHT:
								{
									finalDirection = Anchor.RIGHT;
									if (!moveCell(cellState, 0, dropRect.left - cellRect.right - 1, false)) {
										finalDirection = Anchor.LEFT;
										if (!moveCell(cellState, 0, dropRect.right - cellRect.left + 1, false)) {
											finalDirection = Anchor.RIGHT;
											if (!moveCell(cellState, 0, dropRect.left - cellRect.right - 1, true)) {
												finalDirection = Anchor.LEFT;
												if (!moveCell(cellState, 0, dropRect.right - cellRect.left + 1, true)) {
													found = false;
												}
											}
										}
									}
								}
								break;
							case BOTTOM:
								{
									finalDirection = Anchor.BOTTOM;
									if (!moveCell(cellState, dropRect.top - cellRect.bottom - 1, 0, false)) {
										finalDirection = Anchor.TOP;
										if (!moveCell(cellState, dropRect.bottom - cellRect.top + 1, 0, false)) {
											finalDirection = Anchor.BOTTOM;
											if (!moveCell(cellState, dropRect.top - cellRect.bottom - 1, 0, true)) {
												finalDirection = Anchor.TOP;
												if (!moveCell(cellState, dropRect.bottom - cellRect.top + 1, 0, true)) {
													found = false;
												}
											}
										}
									}
								}
								break;
							case TOP:
								{
									finalDirection = Anchor.TOP;
									if (!moveCell(cellState, dropRect.bottom - cellRect.top + 1, 0, false)) {
										finalDirection = Anchor.BOTTOM;
										if (!moveCell(cellState, dropRect.top - cellRect.bottom - 1, 0, false)) {
											finalDirection = Anchor.TOP;
											if (!moveCell(cellState, dropRect.bottom - cellRect.top + 1, 0, true)) {
												finalDirection = Anchor.BOTTOM;
												if (!moveCell(cellState, dropRect.top - cellRect.bottom - 1, 0, true)) {
													found = false;
												}
											}
										}
									}
								}
								break;
							case LEFT:
								{
									finalDirection = Anchor.LEFT;
									if (!moveCell(cellState, 0, dropRect.right - cellRect.left + 1, false)) {
										finalDirection = Anchor.RIGHT;
										if (!moveCell(cellState, 0, dropRect.left - cellRect.right - 1, false)) {
											finalDirection = Anchor.LEFT;
											if (!moveCell(cellState, 0, dropRect.right - cellRect.left + 1, true)) {
												finalDirection = Anchor.RIGHT;
												if (!moveCell(cellState, 0, dropRect.left - cellRect.right - 1, true)) {
													found = false;
												}
											}
										}
									}
								}
								break;
							default:
								break;
							}
						}
						// When all four pushes fail, the occupant is relocated to the nearest free
						// spot outside the drop area.
						if (!found) {
							found = findNearestSpot(cellState, dropRect);
						}
						// Forced calls do not overwrite the remembered side.
						if (!force) {
							cellState.direction = finalDirection;
						}
						suppressDrop = false;
					}
				}
			}
			// If no occupant was handled and the drop area itself lies past the limit, the working
			// layout is reset to base while found stays true.
			if (limited && found && suppressDrop && rowCount * row + col > limitRow * rowCount + limitCol) {
				for (int i = 0; i < baseCells.length; i++) {
					if (baseCells[i] == null) {
						targetCells[i] = null;
					} else {
						targetCells[i].copyFrom(baseCells[i]);
					}
				}
			}
		}
		return found;
	}

	private boolean isAreaFree(int column, int row, int columnSpan, int rowSpan, CellState[] cells) {
		// Half-open overlap test: an item at row 2 with rowSpan 2 covers rows 2..3 and overlaps an
		// area starting at row 3, but not one starting at row 4.
		boolean areaFree = true;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] != null) {
				if (cells[i].row < row + rowSpan && row < cells[i].row + cells[i].rowSpan && cells[i].column < column + columnSpan && column < cells[i].column + cells[i].columnSpan) {
					areaFree = false;
					break;
				}
			}
		}
		return areaFree;
	}

	private boolean intersects(Rect r1, Rect r2) {
		// Edges are inclusive, matching grid rectangles whose right edge is left + span - 1:
		// (0,0,1,1) and (1,1,2,2) intersect, while (0,0,1,1) and (2,0,3,1) do not.
		return r1.left <= r2.right && 
				r2.left <= r1.right && 
				r1.top <= r2.bottom && 
				r2.top <= r1.bottom;
	}
	
	// Shifts an item by the given offset; with clear set, colliding items are pushed along recursively.
	private boolean moveCell(CellState cellState, int row, int col, boolean clear) {
		// The row argument is added to the column field and col to the row field; a zero offset
		// succeeds without changing anything.
		boolean moved = false;
		if (row == 0 && col == 0) {
			moved = true;
		} else if (cellState.column + row >= 0 && 
			cellState.row + col >= 0 && 
			cellState.column + cellState.columnSpan + row <= columnCount && 
			cellState.row + cellState.rowSpan + col <= rowCount && 
			(
				!limited || 
				(cellState.column + row) * rowCount + (cellState.row + col) <= limitRow * rowCount + limitCol
			)) {
			boolean shifted = true;
			for (int c = cellState.column; c < cellState.column + cellState.columnSpan && shifted; c++) {
				for (int r = cellState.row; r < cellState.row + cellState.rowSpan && shifted; r++) {
					// Each cell of the shifted footprint is checked; a different occupant there
					// either blocks the move or, with clear set, is pushed first.
					CellState collidingState = occupancy[c + row][r + col];
					if (collidingState != null && collidingState != cellState) {
						if (clear) {
							// The colliding item is pushed just past the mover's new edge along
							// the same axis. Moving column 2 by +1 against an item at column 3
							// gives 2+1+1-3 = 1, so it goes to column 4. Moving column 2 by -1
							// against a span-1 item at column 1 gives 2-1-1-1 = -1, so it goes to
							// column 0.
							int offsetX, offsetY;
							if (row == 0) {
								offsetX = 0;
							} else if (row < 0) {
								offsetX = cellState.column + row - collidingState.columnSpan - collidingState.column;
							} else {
								offsetX = cellState.column + row + cellState.columnSpan - collidingState.column;
							}
							if (col == 0) {
								offsetY = 0;
							} else if (col < 0) {
								offsetY = cellState.row + col - collidingState.rowSpan - collidingState.row;
							} else {
								offsetY = cellState.row + col + cellState.rowSpan - collidingState.row;
							}
							if (!moveCell(collidingState, offsetX, offsetY, clear)) {
								shifted = false;
							}
						} else {
							shifted = false;
						}
					}
				}
			}
			// The old cells are cleared before the new ones are written, so overlapping old and
			// new footprints end up owned by the item.
			if (shifted) {
				for (int c = cellState.column; c < cellState.column + cellState.columnSpan; c++) {
					for (int r = cellState.row; r < cellState.row + cellState.rowSpan; r++) {
						if (occupancy[c][r] == cellState) {
							occupancy[c][r] = null;
						}
					}
				}
				for (int c = cellState.column; c < cellState.column + cellState.columnSpan; c++) {
					for (int r = cellState.row; r < cellState.row + cellState.rowSpan; r++) {
						occupancy[c + row][r + col] = cellState;
					}
				}
				cellState.column += row;
				cellState.row += col;
				moved = true;
			}
		}
		return moved;
	}
	
	// Moves the item to the closest free spot outside the drop area, preferring its last committed position.
	private boolean findNearestSpot(CellState cellState, Rect dropRect) {
		// The outer loop index is the column value and the inner one the row value, mirroring
		// occupancy's [column][row] order.
		int nearestCol = -1; 
		int nearestRow = -1;
		float avgRow = cellState.row + cellState.rowSpan / 2.0f;
		float avgCol = cellState.column + cellState.columnSpan / 2.0f;
		float minSquare = Float.MAX_VALUE;
		// Every in-bounds top-left except the current one is scanned; candidates touching the drop
		// area, blocked by another item or past the limit are skipped.
		for (int row = 0; row < dataScreen.getRowCount() - (cellState.columnSpan - 1); row++) {
			for (int col = 0; col < dataScreen.getColumnCount() - (cellState.rowSpan - 1); col++) {
				if (row != cellState.column || col != cellState.row) {
					scratchRect.set(col, row, col + cellState.rowSpan - 1, row + cellState.columnSpan - 1);
					if (!intersects(scratchRect, dropRect)) {
						boolean areaFree = true;
						for (int r = 0; r < cellState.columnSpan && areaFree; r++) {
							for (int c = 0; c < cellState.rowSpan && areaFree; c++) {
								areaFree = occupancy[row + r][col + c] == null || occupancy[row + r][col + c] == cellState;
							}
						}
						if (areaFree) {
							if (!limited || limited && rowCount * row + col <= limitRow * rowCount + limitCol) {
								float nRow = col + cellState.rowSpan / 2.0f;
								float nCol = row + cellState.columnSpan / 2.0f;
								// The distance is measured between footprint centres; strict <
								// keeps the first candidate in scan order on ties.
								float square = (float)Math.sqrt((avgRow - nRow) * (avgRow - nRow) + (avgCol - nCol) * (avgCol - nCol));
								if (square < minSquare) {
									minSquare = square;
									nearestRow = row;
									nearestCol = col;
								}
							}
						}
					}
				}
			}
		}
		boolean found = false;
		if (minSquare < Float.MAX_VALUE) {
			found = true;
			// The committed position from startCells is preferred if it is within 0.1 of the best
			// distance, free and outside the drop area; its centre halves spans with integer
			// division.
			float pendingRow = startCells[cellState.index].row + startCells[cellState.index].rowSpan / 2;
			float pendingCol = startCells[cellState.index].column + startCells[cellState.index].columnSpan / 2;
			float pendingSquare = (float)Math.sqrt((avgRow - pendingRow) * (avgRow - pendingRow) + (avgCol - pendingCol) * (avgCol - pendingCol));
			if (pendingSquare <= minSquare + .1f) {
				int pendingRowSpan = startCells[cellState.index].column;
				int pendingColSpan = startCells[cellState.index].row;
				scratchRect.set(pendingColSpan, pendingRowSpan, pendingColSpan + cellState.rowSpan - 1, pendingRowSpan + cellState.columnSpan - 1);
				if (!intersects(scratchRect, dropRect)) {
					boolean areaFree = true;
					for (int r = 0; r < cellState.columnSpan && areaFree; r++) {
						for (int c = 0; c < cellState.rowSpan && areaFree; c++) {
							areaFree = occupancy[pendingRowSpan + r][pendingColSpan + c] == null || occupancy[pendingRowSpan + r][pendingColSpan + c] == cellState;
						}
					}
					if (areaFree) {
						nearestRow = startCells[cellState.index].column;
						nearestCol = startCells[cellState.index].row;
					}
				}
			}
			// The item's old cells are released before the new footprint is claimed; if no
			// candidate is found, the item and occupancy are left untouched.
			for (int c = cellState.column; c < cellState.column + cellState.columnSpan; c++) {
				for (int r = cellState.row; r < cellState.row + cellState.rowSpan; r++) {
					if (occupancy[c][r] == cellState) {
						occupancy[c][r] = null;
					}
				}
			}
			for (int r = 0; r < cellState.columnSpan; r++) {
				for (int c = 0; c < cellState.rowSpan; c++) {
					occupancy[nearestRow + r][nearestCol + c] = cellState;
				}
			}
			cellState.column = nearestRow;
			cellState.row = nearestCol;
		}
		return found;
	}
	
	/**
	 * Cancels any pending commit and sets every tracking field to Integer.MIN_VALUE, so the next
	 * arrange treats both drop area and touch cell as changed.
	 */
	@Override
	public void reset() {
		dragLayer.removeCallbacks(pendingMove);
		pendingMove = null;
		lastDropTop = Integer.MIN_VALUE;
		lastDropLeft = Integer.MIN_VALUE;
		lastTop = Integer.MIN_VALUE;
		lastLeft = Integer.MIN_VALUE;
		lastTouchY = Integer.MIN_VALUE;
		lastTouchX = Integer.MIN_VALUE;
		lastDirection = Anchor.INVALID;
	}

	/**
	 * Builds the drop area from the item's pixel box and handles one of three paths: hovering over
	 * an item's centre, pushing occupants aside, or, when unchanged is set, only reporting a moved
	 * drop area. Returns whether the item can be placed and records it in placed. With force set,
	 * no listener calls are made and scheduleMove is skipped.
	 */
	@Override
	public boolean arrange(ScreenItemView view, Rect itemPosition, int colSpan, int rowSpan, int tx, int ty, boolean apply, boolean unchanged, boolean force, boolean dropped) {
		int containerWidth = gridLayout.getWidth();
		int containerHeight = gridLayout.getHeight();
		launcher.getViewBounds(gridLayout, true, gridRect);
		// Only the size of a span anchored at cell (0,0) is wanted; offsetTo then centres it on
		// itemPosition.
		dataScreen.getCellRect(0, 0, colSpan, rowSpan, gridRect, containerWidth, containerHeight, dragRect);
		dragRect.offsetTo(
			(itemPosition.left + itemPosition.right) / 2 - (dragRect.right - dragRect.left) / 2,
			(itemPosition.top + itemPosition.bottom) / 2 - (dragRect.bottom - dragRect.top) / 2);
		// For single-cell items the touch point is replaced with the item's centre, so hit testing
		// follows the item rather than the finger.
		if (colSpan == 1 && rowSpan == 1) {
			tx = (dragRect.left + dragRect.right) / 2;
			ty = (dragRect.top + dragRect.bottom) / 2;
		}
		dataScreen.getSpanRect(dragRect, colSpan, rowSpan, gridRect, containerWidth, containerHeight, dropRect);
		if (!unchanged) {
			// Arguments are column = dropRect.top, row = dropRect.left and spans from the
			// inclusive edges; a one-cell area (top == bottom) gives spans of 1.
			dataScreen.getCellRect(
				dropRect.top, 
				dropRect.left, 
				dropRect.bottom - dropRect.top + 1, 
				dropRect.right - dropRect.left + 1, 
				gridRect, 
				gridLayout.getWidth(), 
				gridLayout.getHeight(), 
				tempRect);
			dataScreen.getCellAtPoint(tx, ty, gridRect, containerWidth, containerHeight, touchPoint);
			// One cell's pixel size: the width is divided by rowSpan and the height by colSpan,
			// matching how the spans are passed to getCellRect.
			int cellWidth = (dragRect.right - dragRect.left) / rowSpan;
			int cellHeight = (dragRect.bottom - dragRect.top) / colSpan;
			hitRect.set(tx - cellWidth / 2, ty - cellHeight / 2, tx + cellWidth / 2, ty + cellHeight / 2);
			boolean dropPosChanged = !(lastLeft == dropRect.left && lastTop == dropRect.top), touchPointChanged = !(lastTouchX == touchPoint.x && lastTouchY == touchPoint.y);
			CellState hitCell = null;
			// The first committed item still at its base position that contains the touch cell
			// becomes the hit cell; touchPoint.x is compared with rows and y with columns.
			for (int i = 0; i < startCells.length; i++) {
				if (startCells[i] != null &&
					startCells[i].column == baseCells[i].column && 
					startCells[i].row == baseCells[i].row && 
					startCells[i].row <= touchPoint.x && 
					startCells[i].row + startCells[i].rowSpan > touchPoint.x && 
					startCells[i].column <= touchPoint.y && 
					startCells[i].column + startCells[i].columnSpan > touchPoint.y) {
					hitCell = startCells[i];
					break;
				}
			}
			boolean areaUnoccupied = true;
			// areaUnoccupied becomes placeAt's force flag, so when no committed item overlaps the
			// drop area, occupants reuse their remembered push sides.
			for (int i = 0; i < startCells.length; i++) {
				if (startCells[i] != null) {
					scratchRect.set(startCells[i].row, startCells[i].column, startCells[i].row + startCells[i].rowSpan - 1, startCells[i].column + startCells[i].columnSpan - 1);
					if (intersects(dropRect, scratchRect)) {
						areaUnoccupied = false;
						break;
					}
				}
			}
			Anchor pendingDirection;
			if (hitCell == null) {
				pendingDirection = Anchor.INVALID;
			} else {
				dataScreen.getCellRect(
					hitCell.column, 
					hitCell.row, 
					hitCell.columnSpan, 
					hitCell.rowSpan, 
					gridRect, 
					gridLayout.getWidth(), 
					gridLayout.getHeight(), 
					scratchRect);
				// The centre zone is ignored when only previewing, when keeping order, or for
				// items whose info type is 1, so those cases never take the highlight branch.
				pendingDirection = findAnchor(hitRect, scratchRect, !apply || keepOrder || view.getDataScreenItem().getInfo().getType() == 1);
			}
			boolean dirChanged = pendingDirection != lastDirection;
			// Repeated calls with the same drop area, touch cell and direction return the last
			// result without recomputing.
			if (apply && !dropPosChanged && !touchPointChanged && !dirChanged) {
				return placed;
			}
			if (!apply || hitCell != null || dropPosChanged || touchPointChanged) {
				if (touchPointChanged && !force) {
					listener.onDropPointMoved(touchPoint.y, touchPoint.x);
				}
				if (dropPosChanged && !force) {
					listener.onItemShifted(dropRect.top, dropRect.left);
				}
				// Hovering over an item's centre, or staying over it after a CENTER hover, resets
				// all pushes to base; scheduleMove then finds no displaced item and commits at
				// once, and the hit item is highlighted.
				if (hitCell != null && 
					(pendingDirection == Anchor.CENTER || (lastDirection == Anchor.CENTER && !dropPosChanged && !touchPointChanged))) {
					dragLayer.removeCallbacks(pendingMove);
					for (int i = 0; i < baseCells.length; i++) {
						if (baseCells[i] == null) {
							targetCells[i] = null;
						} else {
							targetCells[i].copyFrom(baseCells[i]);
						}
					}
					int column = dropRect.top;
					int row = dropRect.left;
					if (!force) {
						scheduleMove(view, false, apply, column, row, colSpan, rowSpan);
					}
					if (!force) {
						listener.onHighlight(hitCell.view);
					}
					lastTop = dropRect.top;
					lastLeft = dropRect.left;
					lastTouchY = touchPoint.y;
					lastTouchX = touchPoint.x;
					if (lastDirection == Anchor.CENTER) {
						if (dropPosChanged || touchPointChanged) {
							lastDirection = pendingDirection;
						}
					}
					placed = true;
					return true;
				}
				// The previous working layout is saved to shadowCells before the reset, serving as
				// a fallback when placing fails.
				for (int i = 0; i < targetCells.length; i++) {
					if (targetCells[i] == null) {
						shadowCells[i] = null;
					} else {
						shadowCells[i].copyFrom(targetCells[i]);
					}
				}
				for (int i = 0; i < baseCells.length; i++) {
					if (baseCells[i] == null) {
						targetCells[i] = null;
					} else {
						targetCells[i].copyFrom(baseCells[i]);
					}
				}
				// occupancy is rebuilt from the base layout, so each call pushes from the
				// start-of-drag positions rather than from the last result.
				for (int c = 0; c < columnCount; c++) {
					for (int r = 0; r < rowCount; r++) {
						occupancy[c][r] = null;
					}
				}
				for (int i = 0; i < targetCells.length; i++) {
					if (targetCells[i] != null) {
						CellState itemState = targetCells[i];
						if (itemState.column >= 0 &&
							itemState.column + itemState.columnSpan <= columnCount &&
							itemState.row >= 0 &&
							itemState.row + itemState.rowSpan <= rowCount) {
							for (int col = itemState.column; col < itemState.column + itemState.columnSpan; col++) {
								for (int row = itemState.row; row < itemState.row + itemState.rowSpan; row++) {
									occupancy[col][row] = itemState;
								}
							}
						}
					}
				}
				int pendingCol = dropRect.top;
				int pendingRow = dropRect.left;
				boolean canPlace = placeAt(pendingCol, pendingRow, colSpan, rowSpan, dragRect, tempRect, areaUnoccupied);
				if (!canPlace) {
					// A failed preview restores the previous result; a failed apply restores the
					// start-of-drag layout.
					if (!apply) {
						for (int i = 0; i < shadowCells.length; i++) {
							if (baseCells[i] == null) {
								targetCells[i] = null;
							} else {
								targetCells[i].copyFrom(shadowCells[i]);
							}
						}
					} else {
						for (int i = 0; i < baseCells.length; i++) {
							if (baseCells[i] == null) {
								targetCells[i] = null;
							} else {
								targetCells[i].copyFrom(baseCells[i]);
							}
						}
					}
					// On a drop, the target falls back to the item's own data position and placed
					// follows apply.
					if (dropped) {
						GridItem gridItem = view.getDataScreenItem();
						if (!force) {
							targetColumn = gridItem.getX(dataScreen);
							targetRow = gridItem.getY(dataScreen);
							listener.onTargetCell(
								gridItem.getX(dataScreen), 
								gridItem.getY(dataScreen));
						}
						if (!force) {
							scheduleMove(view, true, apply, pendingCol, pendingRow, colSpan, rowSpan);
						}
						lastTop = gridItem.getX(dataScreen);
						lastLeft = gridItem.getY(dataScreen);
						lastTouchY = touchPoint.y;
						lastTouchX = touchPoint.x;
						lastDirection = pendingDirection;
						placed = apply;
						return placed;
					}
					// Without a drop, a previously reported target is reported again.
					if (targetColumn != -1 && 
						targetRow != -1) {
						GridItem gridItem = view.getDataScreenItem();
						if (!force) {
							listener.onTargetCell(targetColumn, targetRow);
						}
						if (!force) {
							scheduleMove(view, true, apply, pendingCol, pendingRow, colSpan, rowSpan);
						}
						lastTop = gridItem.getX(dataScreen);
						lastLeft = gridItem.getY(dataScreen);
						lastTouchY = touchPoint.y;
						lastTouchX = touchPoint.x;
						lastDirection = pendingDirection;
						placed = apply;
						return placed;
					}
					// Otherwise the first vacant block in the saved layout is chosen, scanning
					// columns in the outer loop and rows in the inner one.
					CellState[][] occupation = new CellState[columnCount][rowCount];
					for (int i = 0; i < shadowCells.length; i++) {
						if (shadowCells[i] != null) {
							CellState itemState = shadowCells[i];
							if (itemState.column >= 0 &&
								itemState.column + itemState.columnSpan <= columnCount &&
								itemState.row >= 0 &&
								itemState.row + itemState.rowSpan <= rowCount) {
								for (int col = itemState.column; col < itemState.column + itemState.columnSpan; col++) {
									for (int row = itemState.row; row < itemState.row + itemState.rowSpan; row++) {
										occupation[col][row] = itemState;
									}
								}
							}
						}
					}
					for (int c = 0; c < columnCount; c++) {
						for (int r = 0; r < rowCount; r++) {
							if (c + colSpan > columnCount || 
								r + rowSpan > rowCount) {
								continue;
							}
							boolean vacant = true;
							for (int c2 = c; c2 < c + colSpan; c2++) {
								for (int r2 = r; r2 < r + rowSpan; r2++) {
									if (occupation[c2][r2] != null) {
										vacant = false;
										break;
									}
								}
								if (!vacant) {
									break;
								}
							}
							if (vacant) {
								for (int i = 0; i < shadowCells.length; i++) {
									if (shadowCells[i] == null) {
										targetCells[i] = null;
									} else {
										targetCells[i].copyFrom(shadowCells[i]);
									}
								}
								if (!force) {
									targetColumn = c;
									targetRow = r;
									listener.onTargetCell(c, r);
								}
								if (!force) {
									scheduleMove(view, true, apply, pendingCol, pendingRow, colSpan, rowSpan);
								}
								lastTop = dropRect.top;
								lastLeft = dropRect.left;
								lastTouchY = touchPoint.y;
								lastTouchX = touchPoint.x;
								lastDirection = pendingDirection;
								placed = true;
								return true;
							}
						}
					}
					// With no vacant block anywhere, the pending commit is cancelled, onNoSpace
					// fires and placed becomes false.
					dragLayer.removeCallbacks(pendingMove);
					if (!force) {
						listener.onNoSpace();
					}
				} else {
					boolean express;
					// If the committed layout already leaves the drop area free, the target is
					// reported now and the commit is express; otherwise scheduleMove may delay it
					// so displaced items settle first.
					if (apply &&
						isAreaFree(pendingCol, pendingRow, colSpan, rowSpan, startCells)) {
						// A free area past the limit counts as placed but reports no target and
						// schedules nothing.
						if (limited && rowCount * pendingCol + pendingRow > limitRow * rowCount + limitCol) {
							lastTop = dropRect.top;
							lastLeft = dropRect.left;
							lastTouchY = touchPoint.y;
							lastTouchX = touchPoint.x;
							lastDirection = pendingDirection;
							placed = true;
							return true;
						}
						express = true;
						if (!force) {
							targetColumn = pendingCol;
							targetRow = pendingRow;
							listener.onTargetCell(pendingCol, pendingRow);
						}
					} else {
						express = false;
					}
					if (!force) {
						scheduleMove(view, express, apply, pendingCol, pendingRow, colSpan, rowSpan);
					}
				}
				lastTop = dropRect.top;
				lastLeft = dropRect.left;
				lastTouchY = touchPoint.y;
				lastTouchX = touchPoint.x;
				lastDirection = pendingDirection;
				placed = canPlace;
				return canPlace;
			}
			// Reached when applying with no hit cell and an unchanged position, so only the
			// direction changed; state is recorded and the last result kept.
			lastTop = dropRect.top;
			lastLeft = dropRect.left;
			lastTouchY = touchPoint.y;
			lastTouchX = touchPoint.x;
			lastDirection = pendingDirection;
			return placed;
		}
		// Unchanged path: the drop area's top/left is reported as the target only when it differs
		// from the last one reported here.
		if (lastDropTop != dropRect.top || lastDropLeft != dropRect.left) {
			lastDropTop = dropRect.top;
			lastDropLeft = dropRect.left;
			if (!force) {
				targetColumn = lastDropTop;
				targetRow = lastDropLeft;
				listener.onTargetCell(lastDropTop, lastDropLeft);
			}
		}
		placed = true;
		return true;
	}

	/**
	 * Without finalize, cancels the pending commit and moves every item back with no animation: to
	 * its committed position when remove is set, otherwise to its construction-time position.
	 * Either way the tracking fields are cleared and the last placement result is returned.
	 */
	@Override
	public boolean finish(boolean remove, boolean finalize) {
		// With finalize set, no positions are reported and a pending commit is not cancelled.
		if (!finalize) {
			dragLayer.removeCallbacks(pendingMove);
			if (remove) {
				for (int i = 0; i < startCells.length; i++) {
					if (startCells[i] != null) {
						listener.onItemMoved(startCells[i].view, startCells[i].column, startCells[i].row, true, false);
						targetCells[i].column = startCells[i].column;
						targetCells[i].row = startCells[i].row;
					}
				}
			} else {
				for (int i = 0; i < baseCells.length; i++) {
					if (baseCells[i] != null) {
						listener.onItemMoved(baseCells[i].view, baseCells[i].column, baseCells[i].row, true, false);
						targetCells[i].column = baseCells[i].column;
						targetCells[i].row = baseCells[i].row;
					}
				}
			}
		}
		lastTop = Integer.MIN_VALUE;
		lastLeft = Integer.MIN_VALUE;
		lastTouchY = Integer.MIN_VALUE;
		lastTouchX = Integer.MIN_VALUE;
		lastDirection = Anchor.INVALID;
		return placed;
	}

	/**
	 * Switches locked, which makes placeAt stop pushing and affects which target the commit
	 * reports.
	 */
	@Override
	public void setSuspended(boolean suspended) {
		locked = suspended;
	}
	
	/**
	 * expired turns the limit on or off; cutoffRow and cutoffColumn form the bound limitRow *
	 * rowCount + limitCol that every linear-index check uses.
	 */
	@Override
	public void onDragUpdate(boolean expired, int cutoffRow, int cutoffColumn) {
		limited = expired;
		limitRow = cutoffRow;
		limitCol = cutoffColumn;
	}
}
