/*
 * Lays out a launcher's items across a variable number of SpanGrid pages, one grid per page, sized
 * for whichever orientation is active. The row and column setters resize the existing pages only
 * when their orientation matches the portrait flag, and setPortrait switches all pages to the
 * other orientation's sizes. arrange rebuilds the page array from the item list on each call,
 * reusing earlier pages where it can, and also lays out each folder's children inside the folder's
 * own grid. The remaining fields are plain values stored for callers and read back through their
 * getters.
 */
package com.pritavan.app.launcherpp.freemium.layout;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.android.util.view.PageTransformer;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

import java.util.HashSet;
import java.util.Set;

public class PagedLayout {
	
	private boolean portrait;
	
	private Swatch color;
	private String title;
	private int portraitColumns;
	private int landscapeColumns;
	private int portraitRows;
	private int landscapeRows;
	private float scale;
	private int maxPages;
	private PageTransformer transformer;
	private int padding;
	private int spacing;
	
	/**
	 * Pages in order. The array starts empty and only arrange grows or trims it, so getGrids
	 * returns an empty array until arrange has run.
	 */
	private SpanGrid[] grids;
	
	public PagedLayout(boolean portrait) {
		this.portrait = portrait;
		
		grids = new SpanGrid[0];
	}
	
	public int getPortraitRows() {
		return portraitRows;
	}
	
	public void setElasticity(float scale) {
		this.scale = scale;
	}
	
	/**
	 * Existing pages are resized only while in portrait. In landscape the new count is just
	 * stored, and setPortrait(true) applies it later.
	 */
	public void setPortraitRows(int portraitRows) {
		this.portraitRows = portraitRows;
		
		if (portrait) {
			for (SpanGrid grid : grids) {
				grid.resize(this.portraitRows, portraitColumns);
			}
		}
	}

	public void setPageTransformer(PageTransformer transformer) {
		this.transformer = transformer;
	}

	/**
	 * Rebuilds every page from layout's items. hideState is the cell count at which one empty cell
	 * is left, with -1 meaning no gap. excludeItem is still added to a grid but does not take up a
	 * cell. ignoreGroups skips laying out folder contents.
	 */
	public void arrange(LauncherData launcherData, LauncherLayout layout, int hideState, GridItem excludeItem, boolean ignoreGroups) {
		GridItem[] items = layout.getItems();
		
		int rows;
		int columns;
		if (portrait) {
			rows = portraitRows;
			columns = portraitColumns;
		} else {
			rows = landscapeRows;
			columns = landscapeColumns;
		}
		
		// Holds enabled top-level items plus the enabled children of enabled folders. Only members
		// of this set are given a row and column below.
		Set<GridItem> enabledItems = new HashSet<GridItem>();
		
		int maxItems = 0;
		
		for (int i = 0; i < items.length; i++) {
			if (items[i].isEnabled()) {
				// type 1 is a folder
				if (items[i].getInfo().getType() == 1) {
					GridItem[] folderItems = ((com.pritavan.app.launcherpp.freemium.data.GridItem) items[i].getInfo()).getPosition().getItems();
					
					for (GridItem folderItem : folderItems) {
						if (folderItem.isEnabled()) {
							enabledItems.add(folderItem);
						}
					}
				}
				
				enabledItems.add(items[i]);
				
				maxItems++;
			}
		}
		
		// Cells needed are one per enabled top-level item, plus one for the gap unless hideState
		// is -1, plus a full row when labels are shown, because the first page gives up a row.
		// Example: 20 enabled items, hideState 3, labels on and 4 columns give 20 + 1 + 4 = 25
		// cells.
		int maxCount = maxItems + (hideState == -1 ? 0 : 1);
		if (layout.isShowLabels()) {
			maxCount += columns;
		}
		
		
		// Continuing the example with 5 rows, 25 / (5 * 4) = 1.25 rounds up to 2 pages. With no
		// items the result is still 1 page.
		int pages = (int) Math.max(1, Math.ceil((float) maxCount / (rows * columns)));
		
		// Trailing pages are dropped first and new ones appended after, so pages at lower indexes
		// keep their SpanGrid objects across calls.
		while (grids.length > pages) {
			grids = ArrayUtils.remove(SpanGrid.class, grids, grids.length - 1);
		}
		
		while (grids.length < pages) {
			// Each new page gets a fresh screen id from launcherData, plus the current
			// orientation's rows and columns and the layout's icon and label settings.
			SpanGrid grid = new SpanGrid(5, launcherData.getNextFreeScreenId(), 1, rows, columns, rows, layout.getIconPadding(), layout.isShowBadges(), layout.isShowShadows(), layout.getIconStyle(), layout.getLabelSize(), layout.getLabelTypeface(), layout.isDragEnabled(), layout.getIconSpacing(), layout.getLabelFont());
			
			grids = ArrayUtils.insert(SpanGrid.class, grids, grid, grids.length);
		}
		
		// Every page is emptied before filling, so items no longer in the layout do not stay on a
		// page.
		for (SpanGrid grid : grids) {
			grid.clear();
		}
		
		// the first page gives up one row
		if (layout.isShowLabels()) {
			grids[0].resize(rows - 1, columns);
		}
		
		int index = 0;
		int c = 0;
		
		boolean isHidden = false;
		
		// Fills pages in order. index and c carry over from one page to the next, while row and
		// column restart at the top left of each page.
		for (int i = 0; i < grids.length; i++) {
			int row = 0;
			int column = 0;
			
			int maxPageItems = (i == 0 && layout.isShowLabels()) ? (rows - 1) * columns : rows * columns;
			
			int placed = 0;
			
			// A page ends when placed reaches its capacity or the items run out. Disabled or
			// excluded items don't raise placed, so they go on whichever page is being filled
			// without using a cell.
			while (placed < maxPageItems && index < items.length) {
				// leave one empty cell at the hidden position
				if (c == hideState && !isHidden) {
					column++;
					if (column >= columns) {
						row++;
						column = 0;
					}
					
					placed++;
					c++;
					isHidden = true;
					
					continue;
				}
				
				GridItem gridItem = items[index];
				
				// Every item is added to the page, even disabled ones and excludeItem, but only
				// enabled ones get a row and column.
				grids[i].addItem(gridItem);
				
				if (enabledItems.contains(gridItem)) {
					gridItem.place(grids[i], row, column);
				}
				
				// Folder children are laid out row-major in the folder's own grid. Disabled
				// children and excludeItem are skipped, so the rest close up without gaps, and
				// saveSpans is then called on that grid.
				if (gridItem.getInfo().getType() == 1 && !ignoreGroups) {
					SpanGrid folderPages = ((com.pritavan.app.launcherpp.freemium.data.GridItem) gridItem.getInfo()).getPosition();
					
					GridItem[] folderItems = folderPages.getItems();
					int cols = folderPages.getColumnCount();
					
					int row2 = 0;
					int col2 = 0;
					
					for (int k = 0; k < folderItems.length; k++) {
						GridItem item = folderItems[k];
						
						if (enabledItems.contains(item) && item != excludeItem) {
							item.place(folderPages, row2, col2);
							
							col2++;
							if (col2 == cols) {
								row2++;
								col2 = 0;
							}
						}
					}
					
					folderPages.saveSpans();
				}
				
				// The cursor advances only here. An enabled excludeItem is given the current cell,
				// and the next item is placed on that same cell.
				if (enabledItems.contains(gridItem) && gridItem != excludeItem) {
					placed++;
					c++;
					column++;
					if (column == columns) {
						row++;
						column = 0;
					}
				}
				
				index++;
			}
		}

	}

	public void setPageIndicatorColor(Swatch color) {
		this.color = color;
	}
	
	public void setPageIndicator(String title) {
		this.title = title;
	}

	/**
	 * Resizes every page to the chosen orientation's rows and columns, and passes that
	 * orientation's row count to setGravity.
	 */
	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
		
		if (portrait) {
			for (SpanGrid grid : grids) {
				grid.resize(portraitRows, portraitColumns);
				grid.setGravity(portraitRows);
			}
		} else {
			for (SpanGrid grid : grids) {
				grid.resize(landscapeRows, landscapeColumns);
				grid.setGravity(landscapeRows);
			}
		}
	}
	
	public int getLandscapeRows() {
		return landscapeRows;
	}
	
	public void setLandscapeRows(int landscapeRows) {
		this.landscapeRows = landscapeRows;
		
		if (!portrait) {
			for (SpanGrid grid : grids) {
				grid.resize(this.landscapeRows, landscapeColumns);
			}
		}
	}

	public int getPortraitColumns() {
		return portraitColumns;
	}

	public void setPortraitColumns(int portraitColumns) {
		this.portraitColumns = portraitColumns;
		
		if (portrait) {
			for (SpanGrid grid : grids) {
				grid.resize(portraitRows, this.portraitColumns);
			}
		}
	}

	public int getLandscapeColumns() {
		return landscapeColumns;
	}

	public void setLandscapeColumns(int landscapeColumns) {
		this.landscapeColumns = landscapeColumns;
		
		if (!portrait) {
			for (SpanGrid grid : grids) {
				grid.resize(landscapeRows, this.landscapeColumns);
			}
		}
	}

	/**
	 * These accessors read and write the spacing field, which no other member uses.
	 */
	public int getCurrentPage() {
		return spacing;
	}

	public void setCurrentPage(int spacing) {
		this.spacing = spacing;
	}

	public PageTransformer getPageTransformer() {
		return transformer;
	}

	public void setScrollShade(int padding) {
		this.padding = padding;
	}
	
	public int getScrollShade() {
		return padding;
	}

	public void setScrollMode(int maxPages) {
		this.maxPages = maxPages;
	}

	public float getElasticity() {
		return scale;
	}

	public int getScrollMode() {
		return maxPages;
	}
	
	public String getPageIndicator() {
		return title;
	}
	
	public Swatch getPageIndicatorColor() {
		return color;
	}
	
	public SpanGrid[] getGrids() {
		return grids;
	}

	public void citrus() {}

}
