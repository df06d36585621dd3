/*
 * A grid item wrapping a data-layer WidgetItem, with a mutable Integer id plus its own row index,
 * span and cell size.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import com.pritavan.app.launcherpp.freemium.data.LauncherData;

public class WidgetItem extends GridItem {

	private int rowIndex,
			spanX,
			cellSize;

	private Integer iconResId;

	public WidgetItem(LauncherData launcherData, SpanGrid grid, com.pritavan.app.launcherpp.freemium.data.WidgetItem widget, int column, int row, int spanX, int spanY, boolean displayed, Integer iconResId) {
		super(launcherData, grid, widget, column, row, spanX, spanY, displayed);

		this.iconResId = iconResId;

		// Row index, span and cell size start at 0, 1 and 16; the spanX argument only goes to
		// GridItem.
		rowIndex = 0;
		this.spanX = 1;
		cellSize = 16;
	}

	/**
	 * Returns the iconResId field, set by the constructor or setAppWidgetId, and null if the
	 * constructor received null.
	 */
	public Integer getAppWidgetId() {
		return iconResId;
	}

	public void setAppWidgetId(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getSpanX() {
		return spanX;
	}

	public void setSpanX(int spanX) {
		this.spanX = spanX;
	}

	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int cellSize) {
		this.cellSize = cellSize;
	}
}
