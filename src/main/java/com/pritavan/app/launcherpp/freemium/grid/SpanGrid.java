/*
 * Keeps a list of items and an occupancy matrix that maps each cell to the enabled item covering
 * it, plus display settings that are only stored and returned. rows and columns are kept in the
 * unrotated frame; getRowCount and getColumnCount swap them when orientation is non-zero, and cell
 * loops and item lookups go through those getters. Items report their cells through GridItem.getX
 * (row) and getY (column). Methods that move, resize or enable items end with rebuildOccupancy so
 * the matrix matches the list. Helpers convert between pixels, cells and span-sized slot indices.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import android.graphics.Point;
import android.graphics.Rect;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SpanGrid {
	private int cellType, cellPadding, spanSize, rows, columns, gravity, spacing;
	/**
	 * Empty edge counts from the last saveSpans call that trimmed anything, in the order left,
	 * upper, right, lower.
	 */
	private int savedSpans[] = new int[4];
	private boolean reverse, fixed;
	// orientation is the grid's rotation in degrees (0, 90 or -90)
	private int mode, orientation;
	private Swatch layoutAdapter;
	private FontSpec callback;
	private boolean locked;
	private int maxColumns;
	private Swatch overlay;
	private GridItem[] items;
	private GridItem[][] occupancy;
	
	public SpanGrid(int cellType, int cellPadding, int spanSize, int rows, int columns, int gravity,
			int spacing, boolean reverse, boolean fixed, FontSpec callback, int mode, Swatch layoutAdapter, 
			boolean locked, int maxColumns, Swatch overlay) {
		this.cellType = cellType;
		this.cellPadding = cellPadding;
		this.spanSize = spanSize;
		this.rows = rows;
		this.columns = columns;
		this.gravity = gravity;
		this.spacing = spacing;
		this.reverse = reverse;
		this.fixed = fixed;
		this.callback = callback;
		this.mode = mode;
		this.layoutAdapter = layoutAdapter;
		this.locked = locked;
		this.overlay = overlay;
		// The constructor clamps maxColumns to 0..25; setMaxColumns stores its argument as given.
		this.maxColumns = Math.max(0, Math.min(maxColumns, 25));
		this.items = new GridItem[0];
		this.occupancy = new GridItem[this.rows][this.columns];
	}
		
	public int getType() {
		return cellType;
	}
	
	public void setSpanSize(int spanSize) {
		this.spanSize = spanSize;
	}
	
	// rows and columns are given as seen in the current orientation
	public void resize(int rows, int columns) {
		// Swapping keeps the stored fields unrotated: with orientation 90, resize(3, 5) stores
		// rows 5 and columns 3, and getRowCount() then returns 3.
		if (orientation != 0) {
			final int temp = rows;
			rows = columns;
			columns = temp;
		}
		if (this.rows != rows || this.columns != columns) {
			this.occupancy = new GridItem[rows][columns];
			this.rows = rows;
			this.columns = columns;
			// The new matrix is empty, so refilling without clearing is enough. An item lying past
			// the new edge is drawn onto the last row or column, because rebuildOccupancy clamps
			// its start.
			rebuildOccupancy(false);
		}
	}
	
	public void shift(int l, int u, int r, int d) {
		if (l != 0 || u != 0 || r != 0 || d != 0) {
			if (orientation != 0) {
				this.rows = this.columns - l + r;
				this.columns = this.rows - u + d;
			} else {
				// u and l remove leading rows and columns, and d and r add trailing ones. Items
				// move by -u rows and -l columns so they keep their place relative to the content.
				this.rows = this.rows - u + d;
				this.columns = this.columns - l + r;
			}
			this.occupancy = new GridItem[this.rows][this.columns];
			for (GridItem item : this.items) {
				item.place(this, item.getX(this) - u, item.getY(this) - l);
			}
			rebuildOccupancy(false);
		}
	}
	
	/**
	 * Cell sizes use integer division, so with a 1000 px wide area and 3 columns each cell is 333
	 * px and the last pixel is never covered. y and h are in rows, x and w in columns, and the
	 * area needs at least one row and one column.
	 */
	public void getCellRect(int y, int x, int h, int w, Rect cellPadding, int length, int orientation, Rect output) {
		final int height = cellPadding.bottom - cellPadding.top;
		final int width = cellPadding.right - cellPadding.left;
		final int rows = getRowCount();
		final int columns = getColumnCount();
		final int spanned_height = height / rows;
		final int spanned_width = width / columns;
		output.left = (spanned_width * x);
		output.top = (spanned_height * y);
		output.right = (spanned_width * (x + w));
		output.bottom = (spanned_height * (y + h));
		output.offset(cellPadding.left, cellPadding.top);
	}
	
	public void getCellAtPoint(int x, int y, Rect cellPadding, int length, int orientation, Point output) {
		final int height = cellPadding.bottom - cellPadding.top;
		final int width = cellPadding.right - cellPadding.left;		
		final int rows = getRowCount();
		final int columns = getColumnCount();
		final int spanned_height = height / rows;
		final int spanned_width = width / columns;
		// Points outside the area are clamped: with 250 px cells an x offset of 1200 gives 4,
		// clamped to column 3, and a negative offset is truncated toward zero before the check.
		int y_ = (int) ((float)(y - cellPadding.top) / spanned_height);
        if (y_ < 0) {
      	  y_ = 0;
        } else if (y_ >= rows) {
      	  y_ = rows - 1;
        }
        int x_ = (int) ((float)(x - cellPadding.left) / spanned_width);
        if (x_ < 0) {
      	  x_ = 0;
        } else if (x_ >= columns) {
      	  x_ = columns - 1;
        }
        // Point.set takes (x, y), so the output is (column, row).
        output.set(x_, y_);
	}
	
	public void indexToPoint(int index, Point output) {
		final int columns = getColumnCount();
		// Slots are spanSize cells wide: with 8 columns and spanSize 2 there are 4 slots per row,
		// so index 9 maps to slot column 1, slot row 2, and indexOf(4, 2) maps back to 9.
		int spanned_columns = columns / spanSize;
		int y = index / spanned_columns;
		output.set(index - (spanned_columns * y), y);
	}
	
	public void getSpanRect(Rect init_rect, int spanned_y, int spanned_x, Rect cellPadding, int length, int orientation, Rect output) {
		final int height = cellPadding.bottom - cellPadding.top;
		final int width = cellPadding.right - cellPadding.left;
		final int rows = getRowCount();
		final int columns = getColumnCount();
		final int spanned_height = height / rows;
		final int spanned_width = width / columns;
		// The top-left corner is rounded to the nearest cell, then clamped so the whole span fits.
		// With 100 px cells an offset of 160 px gives 2, and with 5 rows and spanned_y 2 the row
		// never exceeds 3.
		int y = (int) (0.5f + (float)(init_rect.top - cellPadding.top) / spanned_height);
		if (y < 0) {
			y = 0;
		} else if (y > (rows - spanned_y)) {
			y = rows - spanned_y;
		}
		int x = (int) (0.5f + (float)(init_rect.left - cellPadding.left) / spanned_width);
		if (x < 0) {
			x = 0;
		} else if (x > (columns - spanned_x)) {
			x = columns - spanned_x;
		}
		// The output uses inclusive cell indices, so right and bottom are the last covered column
		// and row, not one past them.
		output.set(x, y, x + spanned_x - 1, y + spanned_y - 1);
	}
		
	public void setLabelColor(Swatch layoutAdapter) {
		this.layoutAdapter = layoutAdapter;
	}
	
	public void setLabelFont(FontSpec callback) {
		this.callback = callback;
	}
	
	public void setLabelEnabled(boolean reverse) {
		this.reverse = reverse;
	}
	
	// Writes the number of empty leading columns, leading rows, trailing columns and trailing rows
	public void getFreeEdges(int[] output) {
		// Rebuilt first so that only enabled items count as occupied. On an empty grid each count
		// equals the full width or height, so opposite edges overlap; saveSpans guards against
		// this with Math.max(1, ...).
		rebuildOccupancy(true);
		final int rows = getRowCount();
		final int columns = getColumnCount();
		int left = 0;
		free_left_loop: for (int x = 0; x < columns; x++) {
			int y = 0;
			boolean is_column_free = true;
			free_left_column_checker: while (true) {
				if (y >= rows) {
					break free_left_column_checker;
				}
	            if (this.occupancy[y][x] != null) {
	                is_column_free = false;
	                break free_left_column_checker;
	            }
	            y++;
			}
			if (!is_column_free) {
				break free_left_loop;
			}
			left++;
		}
		int right = 0;
		free_right_loop: for (int x = columns - 1; x >= 0; x--) {
			int y = 0;
			boolean is_column_free = true;
			free_right_column_checker: while (true) {
				if (y >= rows) {
					break free_right_column_checker;
				}
	            if (this.occupancy[y][x] != null) {
	                is_column_free = false;
	                break free_right_column_checker;
	            }
	            y++;
			}
			if (!is_column_free) {
				break free_right_loop;
			}
			right++;
		}
		int upper = 0;
		free_upper_loop: for (int y = 0; y < rows; y++) {
			int x = 0;
			boolean is_row_free = true;
			free_upper_row_checker: while (true) {
				if (x >= columns) {
					break free_upper_row_checker;
				}
	            if (this.occupancy[y][x] != null) {
	                is_row_free = false;
	                break free_upper_row_checker;
	            }
	            x++;
			}
			if (!is_row_free) {
				break free_upper_loop;
			}
			upper++;
		}
		int lower = 0;
		free_lower_loop: for (int y = rows - 1; y >= 0; y--) {
			int x = 0;
			boolean is_row_free = true;
			free_lower_row_checker: while (true) {
				if (x >= columns) {
					break free_lower_row_checker;
				}
	            if (this.occupancy[y][x] != null) {
	                is_row_free = false;
	                break free_lower_row_checker;
	            }
	            x++;
			}
			if (!is_row_free) {
				break free_lower_loop;
			}
			lower++;
		}
		output[0] = left;
		output[1] = upper;
		output[2] = right;
		output[3] = lower;
	}
	
	// Looks for a free area of the given span, growing the grid while rearrange is set
	public boolean place(int spanned_y, int spanned_x, int[] gridPosition, int maxSize, boolean rearrange, GridItem item, Comparator<GridItem> sorter) {
		final int init_rows = getRowCount();
		final int init_columns = getColumnCount();
		boolean positionFound = false;
		place_loop: while (true) {
			final int rows = getRowCount();
			final int columns = getColumnCount();
			int y = 0;
			y_loop: while (y < rows) {
				if (y + spanned_y > rows) {
					break y_loop;
				}
				final int rows_ = getRowCount();
				final int columns_ = getColumnCount();
				int x = 0;
				x_loop: while (x < columns) {
					if (x + spanned_x > columns) {
						break x_loop;
					}
					boolean canItBePlacedHere = true; 
					rect_loop: for (int y_ = y; y_ < y + spanned_y; y_++) {
						for (int x_ = x; x_ < x + spanned_x; x_++) {
							if (this.occupancy[y_][x_] != null) {
								canItBePlacedHere = false;
								break rect_loop;
							}
						}
					}
					if (canItBePlacedHere) {
						int bottomFreeIndent = 0;
						// Counts empty rows below and empty columns to the right of the found
						// block, so that rows or columns added by failed passes but not needed are
						// dropped. The grid never shrinks below the size it had on entry.
						bottom_free_loop: for (int y_ = rows_ - 1; y_ >= y + spanned_y; y_--) {
							for (int x_ = 0; x_ < columns_; x_++) {
								if (this.occupancy[y_][x_] != null) {
									break bottom_free_loop;
								}
							}
							bottomFreeIndent++;
						}
						int rightFreeIndent = 0;
						right_free_loop: for (int x_ = columns_ - 1; x_ >= x + spanned_x; x_--) {
							for (int y_ = 0; y_ < rows_; y_++) {
								if (this.occupancy[y_][x_] != null) {
									break right_free_loop;
								}
							}
							rightFreeIndent++;
						}
						resize(Math.max(init_rows, rows_ - bottomFreeIndent), Math.max(init_columns, columns_ - rightFreeIndent));
						if (sorter != null) {
							// With a sorter, every item, plus the new one when it is not already
							// here, is laid out again in sorted order with one spanSize slot each.
							// The column advances by spanSize and wraps to the next slot row at
							// the column count, and the new item's slot is only reported, not
							// occupied.
							ArrayList<GridItem> sortList = new ArrayList<GridItem>(this.items.length + 1);
							for (GridItem item_ : this.items) {
								sortList.add(item_);
							}
							if (item.getGrid() != this) {
								sortList.add(item);
							}
							Collections.sort(sortList, sorter);
							int x_ = 0;
							int y_ = 0;
							for (GridItem item_ : sortList) {
								if (item_ != item) {
									item_.place(this, x_, y_);
								} else {
									if (gridPosition != null) {
										gridPosition[0] = x_;
										gridPosition[1] = y_;
									}
								}
								y_ += spanSize;
								if (y_ >= columns_) {
									y_ = 0;
									x_ += spanSize;
								}
							}
							rebuildOccupancy(true);
						} else {
							if (gridPosition != null) {
								gridPosition[0] = y;
								gridPosition[1] = x;
							}
						}
						positionFound = true;
						break place_loop;
					}
					x++;
				}
				y++;
			}
			if (rearrange) {
				// Growth keeps the grid near square: from 3x3 with maxSize 4 it goes to 3x4, then
				// 4x4, then 5x4, because columns stop at maxSize.
				if (rows >= columns && columns < maxSize) {
					resize(rows, columns + 1);
				} else {
					resize(rows + 1, columns);
				}
			} else {
				break place_loop;
			}
		}
		return positionFound;
	}
	
	/**
	 * Compares references, not equals.
	 */
	public boolean contains(GridItem item) {
		boolean contains = false;
		for (int index = 0; index < this.items.length; index++) {
			if (this.items[index] == item) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	public GridItem addItem(GridItem item) {
	    final int rows = getRowCount();
	    final int columns = getColumnCount();
		// attachTo with cross first removes the item from any previous grid. An item already in
		// this grid is appended again, because nothing checks contains.
		item.attachTo(this, true);
		this.items = ArrayUtils.insert(GridItem.class, this.items, item, this.items.length);
		if (this.occupancy != null && item.isEnabled()) {
			// Cells are clamped to the grid: in a 5-row grid, an item at row 4 with rowSpan 2
			// marks row 4 only, and one starting past the edge lands on the last row.
			final int startY = Math.max(0, Math.min(rows - 1, item.getX(this)));
			final int startX = Math.max(0, Math.min(columns - 1, item.getY(this)));
			final int endY = Math.max(0, Math.min(rows, item.getX(this) + item.getRowSpan(this)));
			final int endX = Math.max(0, Math.min(columns, item.getY(this) + item.getColumnSpan(this)));
		    for (int y = startY; y < endY; y++) {
		        for (int x = startX; x < endX; x++) {
	                this.occupancy[y][x] = item;
		        }
		    }
		}
		return item;
	}
		
	public void removeItem(GridItem item) {
	    final int rows = getRowCount();
	    final int columns = getColumnCount();
	    final int startY = Math.max(0, Math.min(rows - 1, item.getX(this)));
        final int startX = Math.max(0, Math.min(columns - 1, item.getY(this)));
        final int endY = Math.max(0, Math.min(rows, item.getX(this) + item.getRowSpan(this)));
        final int endX = Math.max(0, Math.min(columns, item.getY(this) + item.getColumnSpan(this)));
		// Only the item's own rectangle is cleared and nothing is rebuilt, so a cell shared with
		// another enabled item stays empty until the next rebuildOccupancy.
		item.attachTo(null, false);		
		final int position = ArrayUtils.indexOf(this.items, item);
		if (position >= 0) {
			this.items = ArrayUtils.remove(GridItem.class, this.items, position);
		}
		if ( this.occupancy != null && item.isEnabled() ) {
		    for (int y = startY; y < endY; y++) {
		        for (int x = startX; x < endX; x++) {
	                this.occupancy[y][x] = null;
		        }
		    }
		}
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setIconSize(final int spacing) {
		this.spacing = spacing;
	}

	/**
	 * Takes cell coordinates and returns the slot index, using the same slot layout as
	 * indexToPoint.
	 */
	public int indexOf(int y, int x) {
		final int columns = getColumnCount();
		final int spanned_y = y / spanSize;
		final int spanned_columns = columns / spanSize;
		return (spanned_y * spanned_columns) + (x / spanSize);
	}

	public void citrus() {
	}
	
	public int getRowCount() {
		return orientation != 0 ? columns : rows;
	}

	public void setLabelSize(int mode) {
		this.mode = mode;
	}

	/**
	 * The matrix is reallocated only when its row count no longer matches. Items are painted in
	 * list order, so where enabled items overlap, the later one owns the cell.
	 */
	public void rebuildOccupancy(boolean clearExisting) {
		final int rows = getRowCount();
		final int columns = getColumnCount();
		if (this.occupancy.length != rows) {
			this.occupancy = new GridItem[rows][columns];
		}
		if (clearExisting) {
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < columns; x++) {
					this.occupancy[y][x] = null;
				}
			}
		}
		for (GridItem item : this.items) {
			if (item.isEnabled()) {
				final int startY = Math.max(0, Math.min(rows - 1, item.getX(this)));
				final int startX = Math.max(0, Math.min(columns - 1, item.getY(this)));
				final int endY = Math.max(0, Math.min(rows, item.getX(this) + item.getRowSpan(this)));
				final int endX = Math.max(0, Math.min(columns, item.getY(this) + item.getColumnSpan(this)));
			    for (int y = startY; y < endY; y++) {
			        for (int x = startX; x < endX; x++) {
		                this.occupancy[y][x] = item;
			        }
			    }
			}
		}
	}
	
	public int getColumnCount() {
		return orientation != 0 ? rows : columns;
	}

	public void arrange(boolean center) {
		int count = 0;
		for (int index = 0; index < this.items.length; index++) {
			GridItem item = this.items[index];
			if (item.isEnabled()) {
				count ++;
			}
		}
		int columns, rows;
		if (center) {
			// Centering picks a near-square size: 7 enabled items give ceil(sqrt(7)) = 3 columns
			// and ceil(7 / 3) = 3 rows, and 0 items give 1x1.
			columns = (int) Math.max(1D, Math.ceil(Math.sqrt(count)));
			rows = (int) Math.max(1D, (Math.ceil((float) count / columns)));				
			resize(rows, columns);
		} else {
			columns = this.columns;
			rows = this.rows;
		}
		int index = 0;
		for (int index_ = 0; index_ < this.items.length; index_++) {
			GridItem item = this.items[index_];
			if (item.isEnabled()) {
				item.attachTo(null, false);
				// Enabled items fill cells row by row in list order; disabled items keep their old
				// positions.
				item.place(this, index / columns, index - ((index / columns) * columns));
				item.attachTo(this, false);
				index ++;
			}
		}
		rebuildOccupancy(true);
	}

	public void setMaxColumns(int maxColumns) {
		this.maxColumns = maxColumns;
	}
	
	public int getGravity() {
		return gravity;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getIconSize() {
		return spacing;
	}

	public boolean isLabelEnabled() {
		return reverse;
	}
	
	public boolean isLabelSingleLine() {
		return fixed;
	}

	public FontSpec getLabelFont() {
		return callback;
	}
	
	public int getLabelSize() {
		return mode;
	}
	
	public Swatch getLabelColor() {
		return layoutAdapter;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public int getMaxColumns() {
		return maxColumns;
	}
	
	public Swatch getOverlay() {
		return overlay;
	}

	public GridItem[] getItems() {
		return items;
	}
	
	/**
	 * Two passes, one to size the array and one to copy, keeping list order.
	 */
	public GridItem[] getVisibleItems() {
		int count = 0;
		for (int index = 0; index < this.items.length; index++) {
			GridItem item = this.items[index];
			if (item.isEnabled()) {
				count ++;
			}
		}
		GridItem[] visibleItems = new GridItem[count];
		int index_ = 0;
		for (int index = 0; index < this.items.length; index++) {
			GridItem item = this.items[index];
			if (item.isEnabled()) {
				visibleItems[index_] = this.items[index];
				index_++;
			}
		}
		return visibleItems;
	}

	/**
	 * Items are detached without their positions changing, and the grid keeps its size.
	 */
	public void clear() {
		final int rows = getRowCount();
		final int columns = getColumnCount();
		for (GridItem item : this.items) {
			item.attachTo(null, false);
		}
		this.items = new GridItem[0];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				this.occupancy[y][x] = null;
			}
		}
	}
	
	// Trims empty edges and remembers them for restoreSpans()
	public void saveSpans() {
		int[] freeEdges = new int[4];
		getFreeEdges(freeEdges);
		final int l = freeEdges[0];
		final int u = freeEdges[1];
		final int r = freeEdges[2];
		final int d = freeEdges[3];
		if (l != 0 || u != 0 || r != 0 || d != 0) {
			// Moves every item up by u and left by l before the grid shrinks. With a 5x5 grid
			// holding one item at row 2, column 1, the edges are 1, 2, 3, 2, so the item moves to
			// (0, 0) and the grid becomes 1x1.
			for (GridItem item : this.items) {
				item.attachTo(null, false);
				item.place(this, item.getX(this) - u, item.getY(this) - l);
				item.attachTo(this, false);
			}
			final int r_ = getRowCount();
			final int c_ = getColumnCount();
			resize(Math.max(1, r_ - u - d), Math.max(1, c_ - l - r));
			// When nothing is trimmed, savedSpans keep their earlier values.
			savedSpans[0] = freeEdges[0];
			savedSpans[1] = freeEdges[1];
			savedSpans[2] = freeEdges[2];
			savedSpans[3] = freeEdges[3];
		}
	}
	
	/**
	 * Reverses saveSpans: the example item returns to row 2, column 1 and the grid to 5x5.
	 * savedSpans are not reset, so each call adds the margins again.
	 */
	public void restoreSpans() {
		final int l = savedSpans[0];
		final int u = savedSpans[1];
		final int r = savedSpans[2];
		final int d = savedSpans[3];
		if (l != 0 || u != 0 || r != 0 || d != 0) {
			for (GridItem item : this.items) {
				item.attachTo(null, false);
				item.place(this, item.getX(this) + u, item.getY(this) + l);
				item.attachTo(this, false);
			}
			resize(getRowCount() + u + d, getColumnCount() + l + r);
		}
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOverlay(Swatch overlay) {
		this.overlay = overlay;
	}

	public void setLabelSingleLine(boolean fixed) {
		this.fixed = fixed;
	}
	
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public GridItem getItemAt(int y, int x) {
		GridItem item = null;
		// y is a row and x a column; indices past the matrix give null.
		if (y < this.occupancy.length && x < this.occupancy[0].length) {
			item = this.occupancy[y][x];
		}
		return item;
	}

	public int getCellPadding() {
		return cellPadding;
	}

	public int getSpanSize() {
		return spanSize;
	}

	// Items spanning more than this in both directions are shown smaller while dragged
	public int getScaleThreshold() {
		// With 4 rows and 6 columns the threshold is 3.
		return Math.max(getRowCount(), getColumnCount()) / 2;
	}
}
