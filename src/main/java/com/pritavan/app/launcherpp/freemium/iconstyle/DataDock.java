/*
 * Holds the dock drawer's settings as plain fields and owns the SpanGrid that places its items.
 * The stored grid width and height are pushed into the grid by setGridSize, but only while a grid
 * is set; a grid handed to setGrid keeps its own size until the next setGridSize call. Margin
 * arrays are copied in on set and read back one side at a time. Every field starts at Java's
 * defaults (false, 0 or null, all margins 0) until a setter fills it.
 */
package com.pritavan.app.launcherpp.freemium.iconstyle;

import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

/**
 * The dock drawer's settings (the `dock` file, fields in its order) and its grid. The position is
 * a Gravity side (LEFT, RIGHT or BOTTOM); the minimum size is what shows while closed, the maximum
 * size the opened content.
 */
public class DataDock {
	private boolean enabled;
	/**
	 * Each orientation keeps its own position, so a rotation switches the side without a write
	 * here.
	 */
	private int portraitPosition, landscapePosition;
	/**
	 * Four separate sizes, a closed and an open size for each orientation; nothing here checks
	 * that a minimum stays below its maximum.
	 */
	private int portraitMinSize, portraitMaxSize, landscapeMinSize, landscapeMaxSize;
	private int cellSpan;
	private int gridWidth, gridHeight;
	private int iconSize;
	/**
	 * Index 0 is left, 1 top, 2 right and 3 bottom, matching the four getters below; the array is
	 * allocated once and only its contents change.
	 */
	private int[] portraitMargins = new int[4];
	private int[] landscapeMargins = new int[4];
	private boolean labelEnabled, labelSingleLine;
	private FontSpec labelFont;
	private int labelSize;
	private Swatch labelColor;
	private boolean shadowEnabled;
	private int shadowSize;
	private Swatch shadowColor;
	private boolean affectNavigationBar;
	private Swatch primaryColor, secondaryColor, primaryShadowColor, secondaryShadowColor;
	/**
	 * Null until setGrid is called, and setGridSize checks for that before resizing.
	 */
	private SpanGrid grid;

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public int getPortraitPosition() { return portraitPosition; }
	public void setPortraitPosition(int portraitPosition) { this.portraitPosition = portraitPosition; }
	public int getLandscapePosition() { return landscapePosition; }
	public void setLandscapePosition(int landscapePosition) { this.landscapePosition = landscapePosition; }

	public int getPortraitMinSize() { return portraitMinSize; }
	public void setPortraitMinSize(int portraitMinSize) { this.portraitMinSize = portraitMinSize; }
	public int getPortraitMaxSize() { return portraitMaxSize; }
	public void setPortraitMaxSize(int portraitMaxSize) { this.portraitMaxSize = portraitMaxSize; }
	public int getLandscapeMinSize() { return landscapeMinSize; }
	public void setLandscapeMinSize(int landscapeMinSize) { this.landscapeMinSize = landscapeMinSize; }
	public int getLandscapeMaxSize() { return landscapeMaxSize; }
	public void setLandscapeMaxSize(int landscapeMaxSize) { this.landscapeMaxSize = landscapeMaxSize; }

	public int getCellSpan() { return cellSpan; }
	public void setCellSpan(int cellSpan) { this.cellSpan = cellSpan; }
	public int getGridWidth() { return gridWidth; }
	public int getGridHeight() { return gridHeight; }
	/** Sets the size of the grid as well, once there is one. */
	public void setGridSize(int gridWidth, int gridHeight) {
		// The stored size is updated first, so getGridWidth and getGridHeight report the new
		// values even when no grid exists yet.
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		if (grid != null) {
			// With a grid present, a call such as setGridSize(5, 2) resizes it at once; without
			// one only the two fields change.
			grid.resize(gridWidth, gridHeight);
		}
	}
	public int getIconSize() { return iconSize; }
	public void setIconSize(int iconSize) { this.iconSize = iconSize; }

	public int getPortraitMarginLeft() { return portraitMargins[0]; }
	public int getPortraitMarginTop() { return portraitMargins[1]; }
	public int getPortraitMarginRight() { return portraitMargins[2]; }
	public int getPortraitMarginBottom() { return portraitMargins[3]; }
	/**
	 * Only the first four entries are copied, so the caller keeps ownership of its array and later
	 * edits to it leave these margins unchanged; an array shorter than four makes arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	public void setPortraitMargins(int[] margins) { System.arraycopy(margins, 0, portraitMargins, 0, 4); }
	public int getLandscapeMarginLeft() { return landscapeMargins[0]; }
	public int getLandscapeMarginTop() { return landscapeMargins[1]; }
	public int getLandscapeMarginRight() { return landscapeMargins[2]; }
	public int getLandscapeMarginBottom() { return landscapeMargins[3]; }
	/**
	 * Same rule as the portrait margins: four entries copied in left, top, right, bottom order.
	 */
	public void setLandscapeMargins(int[] margins) { System.arraycopy(margins, 0, landscapeMargins, 0, 4); }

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

	public boolean isAffectNavigationBar() { return affectNavigationBar; }
	public void setAffectNavigationBar(boolean affectNavigationBar) { this.affectNavigationBar = affectNavigationBar; }
	public Swatch getPrimaryColor() { return primaryColor; }
	public void setPrimaryColor(Swatch primaryColor) { this.primaryColor = primaryColor; }
	public Swatch getSecondaryColor() { return secondaryColor; }
	public void setSecondaryColor(Swatch secondaryColor) { this.secondaryColor = secondaryColor; }
	public Swatch getPrimaryShadowColor() { return primaryShadowColor; }
	public void setPrimaryShadowColor(Swatch primaryShadowColor) { this.primaryShadowColor = primaryShadowColor; }
	public Swatch getSecondaryShadowColor() { return secondaryShadowColor; }
	public void setSecondaryShadowColor(Swatch secondaryShadowColor) { this.secondaryShadowColor = secondaryShadowColor; }

	public SpanGrid getGrid() { return grid; }
	/**
	 * Setting a grid does not apply gridWidth and gridHeight to it; call setGridSize afterwards if
	 * the two must agree.
	 */
	public void setGrid(SpanGrid grid) { this.grid = grid; }
}
