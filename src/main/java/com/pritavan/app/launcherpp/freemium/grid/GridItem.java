/*
 * Base class for anything placed on a SpanGrid. It keeps a rectangle in the grid's unrotated frame
 * and maps it through the grid's orientation on every read and write. getX and getY return the row
 * and column that SpanGrid uses to fill its occupancy matrix, and for orientations 0, 90 and -90
 * place and placeWithSpan are their inverses. Changes of position, span or enabled state ask a
 * grid, when one is at hand, to rebuild occupancy. The owning grid itself is set only through
 * attachTo.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;

public abstract class GridItem {
	private SpanGrid grid;
	private int x, y, rowSpan, columnSpan;
	private LauncherAction primaryAction, secondaryAction;
	private LauncherItem info;
	private boolean enabled;

	public GridItem(LauncherData data, SpanGrid grid, LauncherItem info, int x, int y, int rowSpan, int columnSpan, boolean enabled) {
		this.info = info;
		this.enabled = enabled;
		// The grid is used here only to translate the position. this.grid stays null until
		// attachTo is called, and the grid's items do not yet include this item.
		placeWithSpan(grid, x, y, rowSpan, columnSpan);
	}
	
	// Positions are stored unrotated and translated by the grid's orientation (0, 90 or -90)
	public int getX(SpanGrid grid) {
		int value = x;
		if (grid != null) {
			switch (grid.getOrientation()) {
			case 90:
				// With orientation 90 and getRowCount() of 5, a stored y of 2 with columnSpan 2
				// reads as row 5 - (2 + 2) = 1.
				value = grid.getRowCount() - (y + columnSpan);
				break;
			case -90:
				value = y;
				break;
			}
		}
		return value;
	}
	
	public int getY(SpanGrid grid) {
		int value = y;
		if (grid != null) {
			switch (grid.getOrientation()) {
			case 90:
				value = x;
				break;
			case -90:
				value = grid.getColumnCount() - (x + rowSpan);
				break;
			}	
		}
		return value;
	}
	
	public int getRowSpan(SpanGrid grid) {
		int value = rowSpan;
		if (grid != null) {
			switch (grid.getOrientation()) {
			case 90:
			case -90:
				value = columnSpan;
				break;
			}
		}
		return value;
	}
	
	public int getColumnSpan(SpanGrid grid) {
		int value = columnSpan;
		if (grid != null) {
			switch (grid.getOrientation()) {
			case 90:
			case -90:
				value = rowSpan;
				break;
			}
		}
		return value;
	}
	
	/**
	 * Uses the spans already stored. With orientation 90, getRowCount() 5 and columnSpan 2,
	 * place(grid, 1, 3) stores x = 3 and y = 2, which read back as (1, 3). An orientation other
	 * than 0, 90 or -90 leaves the position unchanged.
	 */
	public void place(SpanGrid grid, int x, int y) {
		if (grid != null) {
			switch (grid.getOrientation()) {
			case 90:
				this.x = y;
				this.y = grid.getRowCount() - (x + this.columnSpan);
				break;
			case -90:
				this.x = grid.getColumnCount() - (y + this.rowSpan);
				this.y = x;
				break;
			case 0:
				this.x = x;
				this.y = y;
				break;
			default:
				break;
			}
		} else {
			this.x = x;
			this.y = y;
		}
		if (grid != null) {
		    grid.rebuildOccupancy(true);
		}
	}
	
	public void placeWithSpan(SpanGrid grid, int x, int y, int rowSpan, int columnSpan) {
		if (grid != null) {
			switch (grid.getOrientation()) {
			// Spans are swapped before the position because the rotated formulas read the stored
			// spans.
			case 90:
				this.rowSpan = columnSpan;
				this.columnSpan = rowSpan;
				this.x = y;
				this.y = grid.getRowCount() - (x + this.columnSpan);
				break;
			case -90:
				this.rowSpan = columnSpan;
				this.columnSpan = rowSpan;
				this.x = grid.getColumnCount() - (y + this.rowSpan);
				this.y = x;
				break;
			case 0:
				this.x = x;
				this.y = y;
				this.rowSpan = rowSpan;
				this.columnSpan = columnSpan;
				break;
			default:
				break;
			}
		} else {
			this.x = x;
			this.y = y;
			this.rowSpan = rowSpan;
			this.columnSpan = columnSpan;
		}
		if (grid != null) {
		    grid.rebuildOccupancy(true);
		}
	}
	
	/**
	 * When cross is set, detaching from an old grid removes this item from that grid's list and
	 * cells. SpanGrid.removeItem calls back with cross false, so the two do not recurse.
	 */
	public void attachTo(SpanGrid newGrid, boolean cross) {
		if (this.grid != newGrid) {
			if (this.grid != null && cross) {
				this.grid.removeItem(this);
			}
			this.grid = newGrid;
		}
	}
	
    public void setPrimaryAction(LauncherAction primaryAction) {
		this.primaryAction = primaryAction;
	}

	public void setSecondaryAction(LauncherAction secondaryAction) {
		this.secondaryAction = secondaryAction;
	}

	public void citrus() {
	}

	public SpanGrid getGrid() {
		return grid;
	}

	public LauncherItem getInfo() {
		return info;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public LauncherAction getSecondaryAction() {
		return secondaryAction;
	}

	public void setSpanAndPosition(SpanGrid grid, int rowSpan, int columnSpan) {
		// When rotated, the visible top-left is read first and re-placed after the swap, because
		// the stored position depends on the span and the item would otherwise move.
		if (grid != null && grid.getOrientation() != 0) {
			final int x = getX(grid);
			final int y = getY(grid);
			this.rowSpan = columnSpan;
			this.columnSpan = rowSpan;
			place(grid, x, y);
		} else {
			this.rowSpan = rowSpan;
			this.columnSpan = columnSpan;
		}
		if (grid != null) {
			grid.rebuildOccupancy(true);
		}
	}

	public void setEnabled(boolean enabled) {
		// Rebuilds only on an actual change, and only the owning grid, since rebuildOccupancy
		// skips disabled items.
		if ( this.enabled != enabled ) {
			this.enabled = enabled;
			if ( grid != null ) {
				grid.rebuildOccupancy(true);
			}
		}
	}

	public LauncherAction getPrimaryAction() {
		return primaryAction;
	}

}
