/*
 * Drives the apps picker that edits which apps live in the folder's span grid. accepts,
 * isInitiallyChecked and isDefaultChecked decide what is listed and pre-ticked. onConfirm compares
 * each entry's tick with whether its app is already in the grid, then moves the app in or out,
 * mirroring the move on the current screen when owner.onScreen is set. Afterwards it saves spans
 * and refreshes the app drawer. The reset and toggle-all hooks do nothing.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.ComponentName;

import com.pritavan.android.util.dialog.AppsPickerDialog;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;

import java.util.ArrayList;

class SettingsViewEditorFolder$8$1 implements AppsPickerDialog.AppsPickerListener {
    @Override
    public void citrus() {
    }

    @Override
    public boolean accepts(IconLabelItem appItem) {
        // With owner.onScreen set, only apps already in the folder grid or on the current screen
        // are listed; otherwise every app is accepted.
        return owner.onScreen ? owner.isOnScreen((AppItem) appItem.getInfo()) || owner.isInDock((AppItem) appItem.getInfo()) : true;
    }

    @Override
    public boolean isInitiallyChecked(IconLabelItem appItem) {
        // An app starts ticked only when its component is already in the folder grid.
        return owner.isOnScreen((AppItem) appItem.getInfo());
    }

    @Override
    public boolean isDefaultChecked(IconLabelItem appItem) {
        // Compares info objects by reference against folderItems, not by component, so only the
        // very same AppItem instances count as default.
        for (int i = 0; i < owner.folder.folderItems.length; i++) {
            if (owner.folder.folderItems[i].getInfo() == appItem.getInfo()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReset(AppsPickerDialog dialog) {
    }

    @Override
    public void onToggleAll(AppsPickerDialog dialog) {
    }

    @Override
    public void onConfirm(AppsPickerDialog dialog) {
        ArrayList<AppsPickerDialog.AppEntry> apps = dialog.getEntries();
        SpanGrid grid = owner.gridItem.getPosition();
        int iconSize = grid.getSpanSize();
        // Shared across the loop: place writes the chosen cell here, and the new item reads it.
        // Before any place call it holds 0,0, and unticked entries reuse whatever it last held.
        int[] position = new int[2];
        for (AppsPickerDialog.AppEntry entry : apps) {
            // Presence is tested per entry, so a ticked app already in the grid and an unticked
            // app not in it are both left alone.
            boolean onScreen = owner.isOnScreen((AppItem) entry.app.getInfo());
            if (!entry.checked) {
                if (onScreen) {
                    ComponentName componentName = ((AppItem) entry.app.getInfo()).getComponent();
                    GridItem[] items = owner.gridItem.getPosition().getItems();
                    // Every item whose component matches is removed, not just the first.
                    for (int i2 = 0; i2 < items.length; i2++) {
                        if (items[i2].getInfo().getType() == 0 && ((AppItem) items[i2].getInfo()).getComponent().equals(componentName)) {
                            grid.removeItem(items[i2]);
                        }
                    }
                    if (owner.onScreen) {
                        // The removed app is re-added to the current screen as a square of
                        // iconSize by iconSize, at the cell held in position.
                        owner.folder.application.getLauncherData().getCurrentScreen().addItem(new IconLabelItem(owner.folder.themeConfig, null,
                                (AppItem) entry.app.getInfo(),
                                position[0], position[1], iconSize, iconSize, true, entry.app.getIcon(), new IconLoader(owner.folder.application,
                                owner.folder.application.getLauncherData(), entry.app.getLabel(), false, false)));
                    }
                }
            } else if (!onScreen) {
                // Asks the grid for a free iconSize by iconSize cell within a width of default
                // column count times span size; for example, 4 columns with span 2 gives 8. The
                // cell's x and y are then read from position.
                grid.place(iconSize, iconSize, position, owner.folder.deviceMetrics.getDefaultColumnCount() * iconSize, true, null, null);
                grid.addItem(new IconLabelItem(owner.folder.themeConfig, null, (AppItem) entry.app.getInfo(), position[0], position[1], iconSize,
                        iconSize, true, entry.app.getIcon(), new IconLoader(owner.folder.application, owner.folder.application.getLauncherData(), entry.app.getLabel(), false, false)));
                if (owner.onScreen) {
                    // Removes the app's matching items from the current screen, so after a tick it
                    // ends up only in the folder grid.
                    LauncherLayout layout = owner.folder.application.getLauncherData().getCurrentScreen();
                    ComponentName componentName = ((AppItem) entry.app.getInfo()).getComponent();
                    GridItem[] items = layout.getItems();
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].getInfo().getType() == 0 && ((AppItem) items[i].getInfo()).getComponent().equals(componentName)) {
                            layout.removeItem(items[i]);
                        }
                    }
                }
            }
        }
        if (owner.onScreen) {
            // Spans are saved only when onScreen was set at construction.
            grid.saveSpans();
        }
        // The drawer is refreshed whether or not any entry changed.
        owner.folder.activity.getAppDrawerFragment().refresh(true, false, false, true, true, false);
        // Only when the host screen's data type is 5 is the folder's hint icon updated, using the
        // app drawer's edit-mode hint resource.
        if (owner.folderItem.getHostFragmentScreen().getDataScreen().getType() == 5) {
            owner.folderItem.getFolderScreen().setHintIcon(owner.folder.activity.getAppDrawerFragment().getEditModeHintRes());
        }
        // Dismissed last, after all grid and screen edits are done.
        dialog.dismiss();
    }

    SettingsViewEditorFolder$8$1(SettingsViewEditorFolder$8 owner) {
        this.owner = owner;
    }

    final SettingsViewEditorFolder$8 owner;
}
