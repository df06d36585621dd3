/*
 * Picker listener for choosing which apps carry the clicked tag. It offers every app and
 * pre-checks the apps whose item already holds the tag. On confirm it adds or removes the tag on
 * each entry's app item, then dismisses the dialog.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import com.pritavan.android.util.dialog.AppsPickerDialog;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;

class SettingsViewAppDrawer$8$4$1 implements AppsPickerDialog.AppsPickerListener {
    
    final SettingsViewAppDrawer$8$4 buttonClick;
    
    SettingsViewAppDrawer$8$4$1(SettingsViewAppDrawer$8$4 buttonClick) {
        this.buttonClick = buttonClick;
    }
    
    @Override
    public void citrus() {
    }
    
    @Override
    public boolean accepts(IconLabelItem app) {
        return true;
    }
    
    @Override
    public boolean isInitiallyChecked(IconLabelItem app) {
        // Each entry's info must be an AppItem, or the cast fails.
        return ((AppItem)app.getInfo()).containsSlot(buttonClick.task);
    }
    
    @Override
    public boolean isDefaultChecked(IconLabelItem app) {
        return ((AppItem)app.getInfo()).containsSlot(buttonClick.task);
    }
    
    @Override
    public void onReset(AppsPickerDialog dialog) { }
    
    @Override
    public void onToggleAll(AppsPickerDialog dialog) {
    }
    
    @Override
    public void onConfirm(AppsPickerDialog dialog) {
        // Changes go straight into the app items on confirm, not into the tag list, so they remain
        // even if the tags dialog is later closed without applying.
        for (final AppsPickerDialog.AppEntry change : dialog.getEntries()) {
            // get the app item representing slots
            AppItem appItem = (AppItem)change.app.getInfo();
            if (change.checked) {
                // add this app to the slot object
                appItem.addSlot(buttonClick.task);
            } else {
                // remove this app from the slot object
                appItem.removeSlot(buttonClick.task);
            }
        }
        dialog.dismiss();
    }
        
}
