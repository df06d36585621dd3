/*
 * Click handler for the new-tag button. When the application reports itself available, it picks a
 * name that no existing tag uses and adds a new running, not-done tag to the live settings. It
 * then appends a row for that tag to the tags list and scrolls to the bottom. Otherwise it shows
 * the upgrade dialog instead.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.TaskProgress;

class SettingsViewAppDrawer$8$1 implements View.OnClickListener {
    
    final SettingsViewAppDrawer$8 callbacks;
    
    SettingsViewAppDrawer$8$1(SettingsViewAppDrawer$8 callbacks) {
        this.callbacks = callbacks;
    }

    public void citrus() {
    }
    
    @Override
    public void onClick(View v) {
        if (((LauncherApplication)this.callbacks.drawer.activity.getApplication()).isAvailable()) {
            String taskName = this.callbacks.drawer.getResources().getString(R.string.tag_new);
            boolean unique = false;
            // Each pass rescans all tags, and a clash replaces the name with the base plus "-t"
            // and forces another pass. Example: with the base name and base-1 already taken, pass
            // 1 yields base-1, pass 2 yields base-2, and pass 3 finds no clash.
            for (int t = 1; !unique; t++) {
                TaskProgress[] tasks = this.callbacks.drawer.settings.getTasks();
                // loop through existing tags, making sure we don't have the same
                unique = true;
                for (TaskProgress task : tasks) {
                    if (taskName.equals(task.getName())) {
                        // this name already exist, try again
                        taskName = this.callbacks.drawer.getResources().getString(R.string.tag_new) + "-" + t;
                        unique = false;
                        break;
                    }
                }
            }
            // create new tag
            TaskProgress tagNew = new TaskProgress(taskName, true, false, this.callbacks.drawer.settings.getCompletionPercent());
            this.callbacks.drawer.settings.addTask(tagNew);
            // create view row for the new tag
            View newRow = this.callbacks.createTagRow(this.callbacks.tagsList, this.callbacks.tagsScroll, tagNew);
            // add tag to the row
            newRow.setTag(tagNew);
            // add the row, then scroll to bottom
            this.callbacks.tagsList.addView(newRow);
            // Going through two animation frames delays fullScroll, which gives the freshly added
            // row a chance to be laid out before the view scrolls to the bottom.
            this.callbacks.drawer.dragLayer.postOnAnimation(new SettingsViewAppDrawer$8$1$1(this));
        } else {
            ((LauncherApplication)this.callbacks.drawer.activity.getApplication()).showGetProDialog(true);
        }
    }
    
}
