/*
 * Checkbox listener for one tag row. It stores the new running state on the tag, then keeps at
 * least one tag running by locking the last checked box.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.TaskProgress;

class SettingsViewAppDrawer$8$3 implements CompoundButton.OnCheckedChangeListener {
    
    final SettingsViewAppDrawer$8 callbacks;
    final TaskProgress task;
    final LinearLayout rowsLayout;
    
    SettingsViewAppDrawer$8$3(SettingsViewAppDrawer$8 callbacks, TaskProgress task, LinearLayout rowsLayout) {
        this.callbacks = callbacks;
        this.task = task;
        this.rowsLayout = rowsLayout;
    }
    
    public void citrus() {
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.task.setRunning(isChecked);
        TaskProgress[] tags = this.callbacks.drawer.settings.getTasks();
        int counterRunning = 0;
        for (int t = 0; t < tags.length; t++) { if (tags[t].isRunning()) { counterRunning++; } }
        // With exactly one tag running, each checked box is disabled and unchecked boxes stay
        // enabled, so the last running tag can't be turned off. For example, unchecking one of two
        // running tags locks the other. Any other count re-enables every box.
        if (counterRunning == 1) {
            // keep the last running tag from being unchecked
            for (int i = 0, l = this.rowsLayout.getChildCount(); i < l; i++) {
                CheckBox c = (CheckBox)this.rowsLayout.getChildAt(i).findViewById(R.id.id_settings_dialog_appdrawer_tags_row_enabled);
                c.setEnabled(!c.isChecked());
            }
        } else {
            for (int i = 0, l = this.rowsLayout.getChildCount(); i < l; i++) {
                CheckBox c = (CheckBox)this.rowsLayout.getChildAt(i).findViewById(R.id.id_settings_dialog_appdrawer_tags_row_enabled);
                c.setEnabled(true);
            }
        }
    }
    
}
