package com.pritavan.app.launcherpp.freemium.data.desktop;

import android.content.ComponentName;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.android.util.view.PageTransformer;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

/**
 * Desktop settings (the `desktop` file, fields in its order) and the desktop pages. The pages are
 * SpanGrids of type 0; new pages take the grid size, cell span and label style held here.
 */
public class DataDesktop {
	private int cellSpan;
	private int gridWidth, gridHeight;
	private int iconSize;
	private int[] portraitMargins = new int[4];
	private int[] landscapeMargins = new int[4];
	private boolean labelEnabled, labelSingleLine;
	private FontSpec labelFont;
	private int labelSize;
	private Swatch labelColor;
	private boolean shadowEnabled;
	private int shadowSize;
	private Swatch shadowColor;
	private int pageScrollMode;
	private float pageScrollElasticity;
	private int pageScrollShade;
	private int wallpaperScrollMode;
	private float wallpaperPortraitLeft, wallpaperPortraitRight, wallpaperLandscapeLeft, wallpaperLandscapeRight;
	private int defaultScreenIndex;
	private int currentScreenIndex;
	private PageTransformer pageTransformer;
	private String pageIndicator;
	private Swatch pageIndicatorColor;
	private ComponentName wallpaperPicker;
	private SpanGrid[] screens = new SpanGrid[0];
	// Not saved: the wallpaper follows the pages with edge mode 0
	private int wallpaperEdgeMode;

	public int getCellSpan() { return cellSpan; }
	public void setCellSpan(int cellSpan) { this.cellSpan = cellSpan; }

	public int getGridWidth() { return gridWidth; }
	public int getGridHeight() { return gridHeight; }
	/** Sets the size of every page as well. */
	public void setGridSize(int gridWidth, int gridHeight) {
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		for (SpanGrid screen : screens) {
			screen.resize(gridWidth, gridHeight);
		}
	}

	public int getIconSize() { return iconSize; }
	public void setIconSize(int iconSize) { this.iconSize = iconSize; }

	public int getPortraitMarginLeft() { return portraitMargins[0]; }
	public int getPortraitMarginTop() { return portraitMargins[1]; }
	public int getPortraitMarginRight() { return portraitMargins[2]; }
	public int getPortraitMarginBottom() { return portraitMargins[3]; }
	public void setPortraitMargins(int[] margins) { System.arraycopy(margins, 0, portraitMargins, 0, 4); }

	public int getLandscapeMarginLeft() { return landscapeMargins[0]; }
	public int getLandscapeMarginTop() { return landscapeMargins[1]; }
	public int getLandscapeMarginRight() { return landscapeMargins[2]; }
	public int getLandscapeMarginBottom() { return landscapeMargins[3]; }
	public void setLandscapeMargins(int[] margins) { System.arraycopy(margins, 0, landscapeMargins, 0, 4); }

	public boolean isLabelEnabled() { return labelEnabled; }
	public void setLabelEnabled(boolean labelEnabled) { this.labelEnabled = labelEnabled; }
	public boolean isLabelSingleLine() { return labelSingleLine; }
	public void setLabelSingleLine(boolean labelSingleLine) { this.labelSingleLine = labelSingleLine; }
	public FontSpec getLabelFont() { return labelFont; }
	public void setLabelFont(FontSpec labelFont) { this.labelFont = labelFont; }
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

	public int getPageScrollMode() { return pageScrollMode; }
	public void setPageScrollMode(int pageScrollMode) { this.pageScrollMode = pageScrollMode; }
	public float getPageScrollElasticity() { return pageScrollElasticity; }
	public void setPageScrollElasticity(float pageScrollElasticity) { this.pageScrollElasticity = pageScrollElasticity; }
	public int getPageScrollShade() { return pageScrollShade; }
	public void setPageScrollShade(int pageScrollShade) { this.pageScrollShade = pageScrollShade; }

	public int getWallpaperScrollMode() { return wallpaperScrollMode; }
	public void setWallpaperScrollMode(int wallpaperScrollMode) { this.wallpaperScrollMode = wallpaperScrollMode; }
	public int getWallpaperEdgeMode() { return wallpaperEdgeMode; }
	public float getWallpaperPortraitLeft() { return wallpaperPortraitLeft; }
	public void setWallpaperPortraitLeft(float wallpaperPortraitLeft) { this.wallpaperPortraitLeft = wallpaperPortraitLeft; }
	public float getWallpaperPortraitRight() { return wallpaperPortraitRight; }
	public void setWallpaperPortraitRight(float wallpaperPortraitRight) { this.wallpaperPortraitRight = wallpaperPortraitRight; }
	public float getWallpaperLandscapeLeft() { return wallpaperLandscapeLeft; }
	public void setWallpaperLandscapeLeft(float wallpaperLandscapeLeft) { this.wallpaperLandscapeLeft = wallpaperLandscapeLeft; }
	public float getWallpaperLandscapeRight() { return wallpaperLandscapeRight; }
	public void setWallpaperLandscapeRight(float wallpaperLandscapeRight) { this.wallpaperLandscapeRight = wallpaperLandscapeRight; }

	public int getDefaultScreenIndex() { return defaultScreenIndex; }
	public void setDefaultScreenIndex(int defaultScreenIndex) { this.defaultScreenIndex = defaultScreenIndex; }
	public int getCurrentScreenIndex() { return currentScreenIndex; }
	public void setCurrentScreenIndex(int currentScreenIndex) { this.currentScreenIndex = currentScreenIndex; }

	public PageTransformer getPageTransformer() { return pageTransformer; }
	public void setPageTransformer(PageTransformer pageTransformer) { this.pageTransformer = pageTransformer; }
	public String getPageIndicator() { return pageIndicator; }
	public void setPageIndicator(String pageIndicator) { this.pageIndicator = pageIndicator; }
	public Swatch getPageIndicatorColor() { return pageIndicatorColor; }
	public void setPageIndicatorColor(Swatch pageIndicatorColor) { this.pageIndicatorColor = pageIndicatorColor; }
	public ComponentName getWallpaperPicker() { return wallpaperPicker; }
	public void setWallpaperPicker(ComponentName wallpaperPicker) { this.wallpaperPicker = wallpaperPicker; }

	public SpanGrid[] getScreens() { return screens; }

	/**
	 * An index outside 0..count puts the page at the end.
	 */
	public void addScreen(SpanGrid screen, int index) {
		if (index < 0 || index > screens.length) {
			index = screens.length;
		}
		screens = ArrayUtils.insert(SpanGrid.class, screens, screen, index);
	}

	public void removeDataScreen(SpanGrid screen) {
		screens = ArrayUtils.remove(SpanGrid.class, screens, ArrayUtils.indexOf(screens, screen));
	}
}
