package com.pritavan.app.launcherpp.freemium;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;

/**
 * The device's metrics and the layout defaults derived from them: icon and label sizes, grid
 * sizes, paddings and the default font. Values that are stored settings are read from the bound
 * LauncherData. Sizes are in pixels, grid sizes in cells unless a name says otherwise.
 */
public class ScreenMetrics {

	private final LauncherApplication app;
	private LauncherData data;

	private float density;
	private float scaledDensity;
	private boolean portrait;
	private boolean tablet;
	private int screenWidth;
	private int screenHeight;
	private float widthInches;
	private float screenInches;
	private int backgroundColor = Color.WHITE;
	private FontSpec font;

	ScreenMetrics(LauncherApplication app) {
		this.app = app;
		updateMetrics(app.getResources().getConfiguration());
	}

	/**
	 * Binds the loaded data, whose stored settings some values follow, and measures the screen
	 * again.
	 */
	public static void init(LauncherApplication app, LauncherData data) {
		final ScreenMetrics metrics = app.getSettings();
		metrics.data = data;
		metrics.updateMetrics(app.getResources().getConfiguration());
	}

	public void updateMetrics(Configuration config) {
		final DisplayMetrics dm = app.getResources().getDisplayMetrics();
		density = dm.density;
		scaledDensity = dm.scaledDensity;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		portrait = config.orientation != Configuration.ORIENTATION_LANDSCAPE;
		tablet = config.smallestScreenWidthDp >= 600;
		widthInches = screenWidth / dm.xdpi;
		final float heightInches = screenHeight / dm.ydpi;
		screenInches = (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
	}

	/**
	 * Reads the colours of the theme the activity was given (dark or light, with its accent).
	 */
	public void loadThemeColors(LauncherActivity activity) {
		final TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
		backgroundColor = a.getColor(0, backgroundColor);
		a.recycle();
	}

	// Units

	public int dpToPx(float dp) {
		return Math.round(dp * density);
	}

	public float pxToDp(int px) {
		return px / density;
	}

	// Screen

	public boolean isPortrait() {
		return portrait;
	}

	public boolean isLandscape() {
		return !portrait;
	}

	public boolean isTabletLayout() {
		return tablet;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public float getWidthInches() {
		return widthInches;
	}

	public float getScreenInches() {
		return screenInches;
	}

	private int getShortSideDp() {
		return (int) (Math.min(screenWidth, screenHeight) / density);
	}

	private int getLongSideDp() {
		return (int) (Math.max(screenWidth, screenHeight) / density);
	}

	// Stored settings

	public boolean isStatusBarVisible() {
		return data == null || data.isStatusBarEnabled();
	}

	public float getAnimationDurationScale() {
		return data == null ? 1f : data.getAnimationScale();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	// Icons and labels

	public int getIconSize() {
		return dpToPx(tablet ? 64 : 48);
	}

	/** Transparent border kept around a shortcut icon drawn into an icon-sized bitmap. */
	public int getIconPadding() {
		return dpToPx(tablet ? 4 : 2);
	}

	/** Label text size in pixels. */
	public int getDefaultLabelSize() {
		return Math.round((tablet ? 14 : 12) * scaledDensity);
	}

	/** Height of one icon cell without its label: the icon and its padding. */
	public int getCellHeight() {
		return getIconSize() + 2 * dpToPx(8);
	}

	public FontSpec getFont() {
		if (font == null) {
			font = new FontSpec(app, "priv:sans-serif:0:" + app.getString(R.string.font_family_sans_serif));
		}
		return font;
	}

	// Grids: a grid is counted in span units, a cell is getCellSpan() units wide

	public int getCellSpan() {
		return 2;
	}

	public int getDesktopColumns() {
		return Math.max(4, Math.min(tablet ? 7 : 5, getShortSideDp() / 90));
	}

	public int getDesktopRows() {
		return Math.max(4, Math.min(tablet ? 6 : 7, (getLongSideDp() - 180) / 100));
	}

	public int getDockColumns() {
		return getDesktopColumns() + 1;
	}

	public int getDockRows() {
		return 2;
	}

	/** Columns a new folder grows to before it adds rows. */
	public int getDefaultColumnCount() {
		return tablet ? 5 : 4;
	}

	/** Desktop grid size in span units, as a desktop or dock grid is reset to. */
	public int getDefaultRows() {
		return getDesktopRows() * getCellSpan();
	}

	public int getDefaultColumns() {
		return getDesktopColumns() * getCellSpan();
	}

	/** Rows of a side dock's whole grid, in span units; getDefaultRows() of them are shown. */
	public int getDefaultRowsTotal() {
		return getSideDockWidth();
	}

	/** Length of the fixed dock, in span units. */
	public int getDefaultDockColumns() {
		return getDesktopRows() * getCellSpan();
	}

	public int getDefaultPortraitRows() {
		return Math.max(4, (getLongSideDp() - 160) / 96);
	}

	public int getDefaultPortraitColumns() {
		return Math.max(4, getShortSideDp() / 80);
	}

	public int getDefaultLandscapeRows() {
		return Math.max(3, (getShortSideDp() - 120) / 96);
	}

	public int getDefaultLandscapeColumns() {
		return Math.max(5, getLongSideDp() / 96);
	}

	/** A side dock's grid as its settings read it: all rows, the rows shown at once, columns. */
	public int getSideDockWidth() {
		return getDesktopRows() * 2 * getCellSpan();
	}

	public int getSideDockHeight() {
		return getDesktopRows() * getCellSpan();
	}

	public int getSideDockOffset() {
		return getCellSpan();
	}

	/** Width of a side dock. */
	public int getSideDockMargin() {
		return getIconSize() + dpToPx(32);
	}

	public int getFolderCellWidth() {
		return getIconSize() + dpToPx(24);
	}

	public int getFolderCellHeight() {
		return getCellHeight() + getDefaultLabelSize();
	}

	// Paddings: left, top, right, bottom

	public int[] getDesktopCellPadding() {
		final int p = dpToPx(8);
		return new int[] {p, dpToPx(24), p, p};
	}

	public int[] getDockCellPadding() {
		final int p = dpToPx(8);
		return new int[] {p, dpToPx(4), p, dpToPx(4)};
	}

	public int[] getSideDockCellPadding() {
		final int p = dpToPx(4);
		return new int[] {p, dpToPx(16), p, dpToPx(16)};
	}

	public int[] getDrawerCellPadding() {
		final int p = dpToPx(8);
		return new int[] {p, p, p, p};
	}

	public int getDrawerPaddingLeft() {
		return dpToPx(8);
	}

	public int getDrawerPaddingRight() {
		return dpToPx(8);
	}

	public int getDrawerPaddingTop() {
		return dpToPx(56);
	}

	public int getDrawerPaddingBottom() {
		return dpToPx(8);
	}
}
