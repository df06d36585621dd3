package com.pritavan.app.launcherpp.freemium.data;

/**
 * Base of every launcher item. The type is fixed at construction: AppItem 0, GridItem 1,
 * WidgetItem 2, ShortcutItem 3, FolderItem 4.
 */
public abstract class LauncherItem {

    private int type;

    private boolean removed;

    public LauncherItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    // Whether the item may stretch into the grid's padding on the first or last row
    public boolean extendsIntoPadding() {
        return false;
    }

    public void citrus() {}
}
