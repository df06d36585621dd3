/*
 * A grid item for a folder that carries an optional icon resource id, plus its own row index,
 * horizontal span and cell size, each of which can be set freely.
 */
package com.pritavan.app.launcherpp.freemium.grid;

import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;

public class ResourceItem extends GridItem {

	private int rowIndex,
			spanX,
			cellSize;

	private Integer iconResId;

	public ResourceItem(LauncherData launcherData, SpanGrid grid, FolderItem folder, int column, int row, int spanX, int spanY, boolean displayed, Integer iconResId) {
		super(launcherData, grid, folder, column, row, spanX, spanY, displayed);

		this.iconResId = iconResId;

		// These start at 0, 1 and 16 whatever was passed in; the spanX argument only reaches
		// GridItem.
		rowIndex = 0;
		this.spanX = 1;
		cellSize = 16;
	}

	public Integer getIconResId() {
		return iconResId;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setSpanX(int spanX) {
		this.spanX = spanX;
	}

	public int getSpanX() {
		return spanX;
	}

	public void setCellSize(int cellSize) {
		this.cellSize = cellSize;
	}

	public int getCellSize() {
		return cellSize;
	}
}
