/*
 * Lays out a launcher's items on a single SpanGrid whose row count grows with the number of
 * enabled items, with gravity values kept for each orientation. The first arrange call creates the
 * grid, and later calls reuse it. The orientation setters change the grid only once it exists.
 * arrange chooses which items get a cell, leaves the one-cell gap and packs folder contents much
 * as the paged layout does, but never splits items into pages. Most other members store colors and
 * flags for callers and return them unchanged.
 */
package com.pritavan.app.launcherpp.freemium.layout;

import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

import java.util.HashSet;
import java.util.Set;

public class ScreenLayout {

	private boolean portrait;
	
	private boolean locked;
	private boolean showHeader;
	private boolean showLabels;
	
	private int portraitColumns;
	private int landscapeColumns;
	private int portraitRows;
	private int landscapeRows;
	/**
	 * getPortraitRows, setPortraitRows and their landscape twins read and write these gravity
	 * fields. portraitRows and landscapeRows have no setter and are read only by the resize calls
	 * in setPortrait and the column setters.
	 */
	private int portraitGravity;
	private int landscapeGravity;
	
	private Swatch tintColor;
	private Swatch activeColor;
	private Swatch focusColor;
	private Swatch primaryColor;
	private Swatch secondaryColor;
	private Swatch labelColor;
	private Swatch borderColor;
	
	//GRID
	private SpanGrid grid;
	
	public ScreenLayout(boolean portrait) {
		this.portrait = portrait;
	}
	
	public int getPortraitRows() {
		return portraitGravity;
	}
	
	/**
	 * Changes the gravity of the live grid only while in portrait. arrange also passes this value
	 * when it first creates the grid.
	 */
	public void setPortraitRows(int portraitGravity) {
		this.portraitGravity = portraitGravity;
		
		if (portrait && grid != null) {
			grid.setGravity(portraitGravity);
		}
	}

	/**
	 * Rebuilds the one grid from layout's items. Any negative hideState means no gap. excludeItem
	 * is added but takes no cell, and ignoreGroups skips folder contents.
	 */
	public void arrange(LauncherData launcherData, LauncherLayout layout, int hideState, GridItem excludeItem, boolean ignoreGroups) {
		GridItem[] items = layout.getItems();
		
		int rows;
		int columns;
		if (portrait) {
			rows = portraitGravity;
			columns = portraitColumns;
		} else {
			rows = landscapeGravity;
			columns = landscapeColumns;
		}
		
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
		
		// Adds one extra cell for the gap when hideState is not negative. Example: 10 enabled
		// items, hideState 3 and 4 columns give 11 cells, and ceil(11 / 4) = 3 rows. With no
		// items, rowCount is still 1.
		int maxCount = maxItems + (hideState < 0 ? 0 : 1);
		
		int rowCount = Math.max(1, (int) Math.ceil(((float) maxCount) / ((float) columns)));
		
		// The first call creates the grid with rowCount rows and passes the gravity value as
		// another argument. Later calls keep the same grid object and screen id, clearing it and
		// resizing it to the new row count.
		if (grid == null) {
			grid = new SpanGrid(5, launcherData.getNextFreeScreenId(), 1, rowCount, columns, rows, layout.getIconPadding(), layout.isShowBadges(), layout.isShowShadows(), layout.getIconStyle(), layout.getLabelSize(), layout.getLabelTypeface(), layout.isDragEnabled(), layout.getIconSpacing(), layout.getLabelFont());
		} else {
			grid.clear();
			grid.resize(rowCount, columns);
		}
		
		int row = 0;
		int column = 0;
		
		int c = 0;
		boolean isHidden = false;
		
		for (int i = 0; i < items.length; i++) {
			// leave one empty cell at the hidden position
			if (c == hideState && !isHidden) {
				column++;
				if (column >= columns) {
					row++;
					column = 0;
				}
				
				c++;
				
				// Cancels the loop's i++ so the same item is tried again at the next cell after
				// the gap. With hideState 3, items fill cells 0 to 2, cell 3 stays empty, and the
				// fourth enabled item lands on cell 4. isHidden stops the gap from being made
				// twice.
				i--;
				
				isHidden = true;
				
				continue;
			}
			
			GridItem gridItem = items[i];
			
			// Every item is added to the grid, enabled or not, but only enabled ones are given a
			// cell.
			grid.addItem(gridItem);
			
			if (enabledItems.contains(gridItem)) {
				gridItem.place(grid, row, column);
			}
			
			// Folder children are packed row-major into the folder's own grid, skipping disabled
			// children and excludeItem, and saveSpans is then called on that grid.
			if (gridItem.getInfo().getType() == 1 && !ignoreGroups) {
				SpanGrid folderPages = ((com.pritavan.app.launcherpp.freemium.data.GridItem) gridItem.getInfo()).getPosition();
				
				GridItem[] folderItems = folderPages.getItems();
				int cols = folderPages.getColumnCount();
				
				int row2 = 0;
				int col2 = 0;
				
				for (int j = 0; j < folderItems.length; j++) {
					GridItem item = folderItems[j];
					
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
			
			// The cursor moves on only for enabled items other than excludeItem. So excludeItem
			// shares its cell with the next item, and disabled items take no cell.
			if (enabledItems.contains(gridItem) && gridItem != excludeItem) {
				c++;
				column++;
				
				if (column >= columns) {
					row++;
					column = 0;
				}
			}
		}
	}

	/**
	 * Each setter from here on stores its argument in a single field, whatever that field is
	 * named, and the matching getter returns it unchanged.
	 */
	public void setAlphabetsHighlightedColor(Swatch primaryColor) {
		this.primaryColor = primaryColor;
	}

	/**
	 * Resizes the grid with the new orientation's stored row and column fields and applies that
	 * orientation's gravity. Before the first arrange, only the flag changes.
	 */
	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
		
		if (grid != null) {
			if (portrait) {
				grid.resize(portraitRows, portraitColumns);
				grid.setGravity(portraitGravity);
			} else {
				grid.resize(landscapeRows, landscapeColumns);
				grid.setGravity(landscapeGravity);
			}
		}
	}
	
	public int getLandscapeRows() {
		return landscapeGravity;
	}
	
	public void setLandscapeRows(int landscapeGravity) {
		this.landscapeGravity = landscapeGravity;
		
		if (!portrait && grid != null) {
			grid.setGravity(landscapeGravity);
		}
	}

	public void setAlphabetsBackgroundColor(Swatch secondaryColor) {
		this.secondaryColor = secondaryColor;
	}

	public void setScrollTrackShown(boolean showStatusBar) {
		this.showHeader = showStatusBar;
	}

	public int getPortraitColumns() {
		return portraitColumns;
	}

	public void setPortraitColumns(int portraitColumns) {
		this.portraitColumns = portraitColumns;
		
		if (portrait && grid != null) {
			grid.resize(portraitRows, this.portraitColumns);
		}
	}

	public void setScrollTrackColor(Swatch iconTintColor) {
		this.tintColor = iconTintColor;
	}

	public void setAlphabetsShown(boolean locked) {
		this.locked = locked;
	}

	public void citrus() {}

	public int getLandscapeColumns() {
		return landscapeColumns;
	}

	public void setLandscapeColumns(int landscapeColumns) {
		this.landscapeColumns = landscapeColumns;
		
		if (!portrait && grid != null) {
			grid.resize(landscapeRows, this.landscapeColumns);
		}
	}
	
	public void setThumbColor(Swatch focusedTextColor) {
		this.activeColor = focusedTextColor;
	}

	public void setCalloutShown(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public void setAlphabetsNormalColor(Swatch dimmestGrey1) {
		this.focusColor = dimmestGrey1;
	}

	public boolean isScrollTrackShown() {
		return showHeader;
	}

	public Swatch getAlphabetsHighlightedColor() {
		return primaryColor;
	}

	public void setCalloutBackgroundColor(Swatch labelColor) {
		this.labelColor = labelColor;
	}

	public Swatch getAlphabetsBackgroundColor() {
		return secondaryColor;
	}

	public void setCalloutTextColor(Swatch dimmestGrey3) {
		this.borderColor = dimmestGrey3;
	}

	public boolean isAlphabetsShown() {
		return locked;
	}

	public Swatch getScrollTrackColor() {
		return tintColor;
	}

	public Swatch getThumbColor() {
		return activeColor;
	}

	public Swatch getAlphabetsNormalColor() {
		return focusColor;
	}

	public boolean isCalloutShown() {
		return showLabels;
	}

	public Swatch getCalloutBackgroundColor() {
		return labelColor;
	}

	public Swatch getCalloutTextColor() {
		return borderColor;
	}

	public SpanGrid getGrid() {
		return grid;
	}

}
