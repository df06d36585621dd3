/*
 * Positive-button handler of the delete confirmation: it removes the tag from the live settings,
 * drops its row from the tags list and dismisses the dialog. Apps still holding the tag are
 * cleaned up by name when the settings are applied.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.View;

import com.pritavan.android.util.dialog.AlertDialog2;

class SettingsViewAppDrawer$8$5$1 implements View.OnClickListener {
    
    final SettingsViewAppDrawer$8$5 deleteClick;
    final AlertDialog2 dialog;
    
    SettingsViewAppDrawer$8$5$1(SettingsViewAppDrawer$8$5 deleteClick, AlertDialog2 dialog) {
        this.deleteClick = deleteClick;
        this.dialog = dialog;
    }
    
    public void citrus() {
    }
    
    @Override
    public void onClick(View v) {
        // remove task from the settings
        this.deleteClick.callbacks.drawer.settings.removeTask(this.deleteClick.task);
        // remove view
        this.deleteClick.rowsLayout.removeView(this.deleteClick.row);
        // remove dialog
        this.dialog.dismiss();
    }
    
}
