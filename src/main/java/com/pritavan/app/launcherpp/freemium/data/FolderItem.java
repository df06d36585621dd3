/*
 * Holds a folder entry: an int id fixed at construction, open, expanded and locked flags, and its
 * item count, icon size and column and row counts, all changed through setters. It passes type
 * code 4 to LauncherItem.
 */
package com.pritavan.app.launcherpp.freemium.data;

public class FolderItem extends LauncherItem {

    private int id;

    private boolean open;

    private boolean expanded;

    private boolean locked;

    private int itemCount;

    private int iconSize;

    private int columns;

    private int rows;


    /**
     * Only the id is set here, so item count, icon size, columns and rows read as 0 and every flag
     * reads false until their setters run.
     */
    public FolderItem(int folderId) {
        super(4);
        this.id = folderId;
    }

    public int getId() {
        return id;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    @Override
    public void citrus() {}

}
