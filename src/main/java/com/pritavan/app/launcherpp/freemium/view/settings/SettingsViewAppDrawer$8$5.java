/*
 * Delete-button handler for an editable tag row. It shows a themed confirmation dialog and
 * attaches the actual deletion to its positive button, so nothing is removed until the user
 * confirms.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritavan.android.util.dialog.AlertDialog2;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.TaskProgress;

class SettingsViewAppDrawer$8$5 implements View.OnClickListener {
    
    final SettingsViewAppDrawer$8 callbacks;
    final TaskProgress task;
    final LinearLayout rowsLayout;
    final View row;
    
    SettingsViewAppDrawer$8$5(SettingsViewAppDrawer$8 callbacks, TaskProgress task, LinearLayout rowsLayout, View row) {
        this.callbacks = callbacks;
        this.task = task;
        this.rowsLayout = rowsLayout;
        this.row = row;
    }
    
    public void citrus() {
    }
    
    @Override
    public void onClick(View v) {
        // confirm tag deletion
        Context dialogContext = this.callbacks.drawer.activity.getAccentContext(this.callbacks.drawer.themeConfig.isDarkTheme());
        AlertDialog2 dialogConfirmDelete = new AlertDialog2(dialogContext);
        // The dialog is shown before its title, message and button are looked up and filled, so
        // those views are taken from the shown dialog.
        dialogConfirmDelete.show();
        ((TextView)dialogConfirmDelete.findViewById(R.id.id_settings_dialog_appspicker_title)).setText(R.string.message_alert);
        ((TextView)dialogConfirmDelete.findViewById(R.id.id_settings_dialog_appspicker_message)).setText(R.string.message_tag_delete);
        ((Button)dialogConfirmDelete.findViewById(R.id.id_settings_dialog_appspicker_button_positive)).setText(R.string.delete);
        // Only the positive button gets a listener here. The deleter receives this handler, for
        // the tag, row and layout, plus the dialog so it can dismiss it.
        dialogConfirmDelete.findViewById(R.id.id_settings_dialog_appspicker_button_positive).setOnClickListener(new SettingsViewAppDrawer$8$5$1(this, dialogConfirmDelete));
    }
    
}
