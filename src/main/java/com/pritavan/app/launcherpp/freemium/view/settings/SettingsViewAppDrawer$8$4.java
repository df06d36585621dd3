/*
 * Edit-button handler for an editable tag row. It opens the apps picker in a context styled for
 * the current dark or light theme, wired to the listener that edits which apps carry this tag.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.view.View;

import com.pritavan.android.util.dialog.AppsPickerDialog;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.TaskProgress;

class SettingsViewAppDrawer$8$4 implements View.OnClickListener {
    
    final SettingsViewAppDrawer$8 callbacks;
    final TaskProgress task;
    
    SettingsViewAppDrawer$8$4(SettingsViewAppDrawer$8 callbacks, TaskProgress task) {
        this.callbacks = callbacks;
        this.task = task;
    }
    
    public void citrus() {
    }
    
    @Override
    public void onClick(View v) {
        Context dialogContext = this.callbacks.drawer.activity.getAccentContext(this.callbacks.drawer.themeConfig.isDarkTheme());
        // pick the apps that carry this tag
        AppsPickerDialog dialogApps = new AppsPickerDialog(dialogContext, new SettingsViewAppDrawer$8$4$1(this), null);
        // The dialog is shown through the drawer's showDialog rather than by calling show on it
        // directly.
        this.callbacks.drawer.showDialog(dialogApps);
    }
    
}
