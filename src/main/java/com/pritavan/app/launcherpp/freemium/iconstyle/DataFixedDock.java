/*
 * Holds the fixed dock's settings and the SpanGrid that lays out its items. The grid size kept
 * here is forwarded to the grid by setGridSize once a grid has been set; setGrid alone does not
 * resize it. Padding is stored as two four-entry arrays, copied in by the setters and read one
 * side at a time. Fields start at Java's defaults until set.
 */
package com.pritavan.app.launcherpp.freemium.iconstyle;

import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

/**
 * The fixed dock's settings (the `top_dock` file, fields in its order) and its grid. The size is
 * the dock's height in each orientation.
 */
public class DataFixedDock {
	private boolean enabled;
	/**
	 * One height per orientation, chosen by the caller for the current rotation.
	 */
	private int portraitSize, landscapeSize;
	private int cellSpan;
	private int gridWidth, gridHeight;
	private int iconSize;
	/**
	 * Index 0 is left, 1 top, 2 right and 3 bottom; the array object itself is never replaced.
	 */
	private int[] portraitPadding = new int[4];
	private int[] landscapePadding = new int[4];
	private boolean labelEnabled, labelSingleLine;
	private FontSpec labelFont;
	private int labelSize;
	private Swatch labelColor;
	private boolean shadowEnabled;
	private int shadowSize;
	private Swatch shadowColor;
	private Swatch backgroundColor;
	private SpanGrid grid;

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public int getPortraitSize() { return portraitSize; }
	public void setPortraitSize(int portraitSize) { this.portraitSize = portraitSize; }
	public int getLandscapeSize() { return landscapeSize; }
	public void setLandscapeSize(int landscapeSize) { this.landscapeSize = landscapeSize; }

	public int getCellSpan() { return cellSpan; }
	public void setCellSpan(int cellSpan) { this.cellSpan = cellSpan; }
	public int getGridWidth() { return gridWidth; }
	public int getGridHeight() { return gridHeight; }
	/** Sets the size of the grid as well, once there is one. */
	public void setGridSize(int gridWidth, int gridHeight) {
		// The fields change first, so the getters report the new size even while no grid is
		// attached.
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		// A null grid is allowed here; the size is then only remembered, and a grid set later
		// keeps its own size.
		if (grid != null) {
			grid.resize(gridWidth, gridHeight);
		}
	}
	public int getIconSize() { return iconSize; }
	public void setIconSize(int iconSize) { this.iconSize = iconSize; }

	public int getPortraitPaddingLeft() { return portraitPadding[0]; }
	public int getPortraitPaddingTop() { return portraitPadding[1]; }
	public int getPortraitPaddingRight() { return portraitPadding[2]; }
	public int getPortraitPaddingBottom() { return portraitPadding[3]; }
	/**
	 * Copies the first four entries of the caller's array, which stays the caller's; fewer than
	 * four entries makes arraycopy throw IndexOutOfBoundsException.
	 */
	public void setPortraitPadding(int[] padding) { System.arraycopy(padding, 0, portraitPadding, 0, 4); }
	public int getLandscapePaddingLeft() { return landscapePadding[0]; }
	public int getLandscapePaddingTop() { return landscapePadding[1]; }
	public int getLandscapePaddingRight() { return landscapePadding[2]; }
	public int getLandscapePaddingBottom() { return landscapePadding[3]; }
	/**
	 * Same four-entry left, top, right, bottom copy as the portrait padding.
	 */
	public void setLandscapePadding(int[] padding) { System.arraycopy(padding, 0, landscapePadding, 0, 4); }

	public boolean isLabelEnabled() { return labelEnabled; }
	public void setLabelEnabled(boolean labelEnabled) { this.labelEnabled = labelEnabled; }
	public boolean isLabelSingleLine() { return labelSingleLine; }
	public void setLabelSingleLine(boolean labelSingleLine) { this.labelSingleLine = labelSingleLine; }
	public FontSpec getLabelFont() { return labelFont; }
	public void setLabelFont(FontSpec labelFont) { this.labelFont = labelFont; }
	/**
	 * getLabelIndex returns the value stored by setLabelSize.
	 */
	public int getLabelIndex() { return labelSize; }
	public void setLabelSize(int labelSize) { this.labelSize = labelSize; }
	public Swatch getLabelColor() { return labelColor; }
	public void setLabelColor(Swatch labelColor) { this.labelColor = labelColor; }
	public boolean isShadowEnabled() { return shadowEnabled; }
	public void setShadowEnabled(boolean shadowEnabled) { this.shadowEnabled = shadowEnabled; }
	public int getShadowSize() { return shadowSize; }
	public void setShadowSize(int shadowSize) { this.shadowSize = shadowSize; }
	public Swatch getShadowColor() { return shadowColor; }
	public void setShadowColor(Swatch shadowColor) { this.shadowColor = shadowColor; }

	public Swatch getBackgroundColor() { return backgroundColor; }
	public void setBackgroundColor(Swatch backgroundColor) { this.backgroundColor = backgroundColor; }

	public SpanGrid getGrid() { return grid; }
	/**
	 * Does not apply gridWidth and gridHeight to the new grid; a later setGridSize call does that.
	 */
	public void setGrid(SpanGrid grid) { this.grid = grid; }
}
