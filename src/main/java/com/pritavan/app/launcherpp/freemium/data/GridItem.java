/*
 * Holds a grid-placed item with a SpanGrid position, three Swatch values, a row value, a cell size
 * and a flags int. Its constructor seeds the swatches, row and cell size from a LauncherData
 * instance; afterwards those fields change only through this item's setters. It passes type code 1
 * to LauncherItem.
 */
package com.pritavan.app.launcherpp.freemium.data;

import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

public class GridItem extends LauncherItem {

    private long id;

    private boolean visible;

    private boolean locked;

    private SpanGrid position;

    private int row;

    private int spanX;

    private int spanY;

    private Swatch first;

    private Swatch second;

    private Swatch third;

    private int flags;


    /**
     * launcherData must be non-null because every default is read from it; the row comes from
     * getBackdropMode and the cell width and height from getFolderWidth and getFolderHeight.
     */
    public GridItem(LauncherData launcherData, SpanGrid position, long itemId) {
        super(1);

        id = itemId;

        first = launcherData.getScreenColor();
        second = launcherData.getBorderColor();
        third = launcherData.getBackdropSwatch();
        row = launcherData.getBackdropMode();
        spanX = launcherData.getFolderWidth();
        spanY = launcherData.getFolderHeight();

        this.position = position;
    }

    public long getId() {
        return id;
    }

    /**
     * Reads the field visible, which setLabelIconized writes.
     */
    public boolean isLabelIconized() {
        return visible;
    }

    public void setLabelIconized(boolean visible) {
        this.visible = visible;
    }

    /**
     * Reads the field locked, which setLabelOpened writes.
     */
    public boolean isLabelOpened() {
        return locked;
    }

    public void setLabelOpened(boolean locked) {
        this.locked = locked;
    }

    public SpanGrid getPosition() {
        return position;
    }

    public void setPosition(SpanGrid position) {
        this.position = position;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCellWidth() {
        return spanX;
    }

    public int getCellHeight() {
        return spanY;
    }

    /**
     * Sets both spans together; there is no setter for a single axis.
     */
    public void setCellSize(int spanX, int spanY) {
        this.spanX = spanX;
        this.spanY = spanY;
    }

    public Swatch getFirst() {
        return first;
    }

    public void setFirst(Swatch main) {
        this.first = main;
    }

    public Swatch getSecond() {
        return second;
    }

    public void setSecond(Swatch second) {
        this.second = second;
    }

    public Swatch getThird() {
        return third;
    }

    public void setThird(Swatch third) {
        this.third = third;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public void citrus() {}

}
