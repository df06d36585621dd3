/*
 * Opens an apps picker for a folder and answers its membership questions. Both lookups scan a list
 * of placed items, keep those whose info type is 0, and match the AppItem by ComponentName.
 * isOnScreen searches this item's own span grid, while isInDock searches the current screen of the
 * launcher data. The onScreen flag fixed at construction changes what the picker lists, whether
 * items move to and from the screen, and whether spans are saved.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.ComponentName;
import android.view.View;

import com.pritavan.android.util.dialog.AppsPickerDialog;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;

class SettingsViewEditorFolder$8 implements View.OnClickListener {
    public void citrus() {
    }

    /**
     * Returns true on the first match and false for an empty grid; equal components count as
     * present even when the AppItem objects differ.
     */
    final boolean isOnScreen(AppItem item) {
        ComponentName componentName = item.getComponent();
        com.pritavan.app.launcherpp.freemium.grid.GridItem[] items = this.gridItem.getPosition().getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getInfo().getType() == 0 && ((AppItem) items[i].getInfo()).getComponent().equals(componentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same scan as isOnScreen, but over the current screen's items, which onConfirm also
     * edits.
     */
    final boolean isInDock(AppItem item) {
        ComponentName componentName = item.getComponent();
        com.pritavan.app.launcherpp.freemium.grid.GridItem[] items = this.folder.application.getLauncherData().getCurrentScreen().getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getInfo().getType() == 0 && ((AppItem) items[i].getInfo()).getComponent().equals(componentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The picker is themed with an accent context chosen by the theme's dark setting, and a
        // new listener is bound to this object.
        AppsPickerDialog dialog = new AppsPickerDialog(this.folder.activity.getAccentContext(this.folder.themeConfig.isDarkTheme()),
                new SettingsViewEditorFolder$8$1(this), null);
        this.folder.showDialog(dialog);
    }

    SettingsViewEditorFolder$8(SettingsViewEditorFolder folder, GridItem gridItem, boolean z, FolderItemView folderItemView) {
        this.folder = folder;
        this.gridItem = gridItem;
        this.onScreen = z;
        this.folderItem = folderItemView;
    }

    final SettingsViewEditorFolder folder;
    final FolderItemView folderItem;
    final GridItem gridItem;
    /**
     * Set once in the constructor; gates the listing filter, the screen moves and saveSpans in the
     * picker listener.
     */
    final boolean onScreen;
}
