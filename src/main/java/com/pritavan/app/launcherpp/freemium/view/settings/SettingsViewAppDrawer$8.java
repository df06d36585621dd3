/*
 * Callbacks for the app drawer's tags settings dialog. onViewInflated copies every tag's values
 * into a working set, then builds one row per live tag with the tag object attached, and the row
 * handlers change the live settings directly. onApply rebuilds the settings from the rows in
 * on-screen order, strips deleted tags from all apps, redraws and saves. Otherwise onClosed, while
 * the dialog is still interactive, restores the copies. tagsList and tagsScroll are set in
 * onViewInflated, so it must run before the other handlers.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.TaskProgress;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;

import java.util.ArrayList;

class SettingsViewAppDrawer$8 extends BaseSettingsDialog.SettingsDialogCallbacks {
    
    final SettingsViewAppDrawer drawer;
    // current tags, both as original and working copy
    private TaskProgress[] originalTags;
    private TaskProgress[] workingTags;
    LinearLayout tagsList;
    ScrollView tagsScroll;
    
    SettingsViewAppDrawer$8(SettingsViewAppDrawer drawer) {
        this.drawer = drawer;
    }
    
    @Override
    public void citrus() {
    }
    
    /**
     * Inflates a row without attaching it; the caller adds it and sets its tag. Editable tags show
     * an edit field plus edit and delete buttons, while others show a plain label with those
     * buttons hidden. The checkbox and grab handle are wired for every row.
     */
    final View createTagRow(final LinearLayout rowsLayout, final ScrollView scrollView, final TaskProgress task) {
        // create row
        View row = LayoutInflater.from(this.drawer.getContext()).inflate(R.layout.settings_dialog_appdrawer_tags_row, rowsLayout, false);
        // get references
        View grab = row.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_grab);
        TextView labelText = (TextView)row.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_label_text);
        EditText labelEdit = (EditText)row.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_label_edit);
        CheckBox checkBox = (CheckBox)row.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_enabled);
        View buttonEdit = row.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_edit);
        View buttonDelete = row.findViewById(R.id.id_settings_dialog_appdrawer_tags_row_delete);
        // setup drag to reorder
        grab.setOnTouchListener(new SettingsViewAppDrawer$8$2(this, scrollView, row, rowsLayout));
        // set text
        if (task.isEditable()) {
            labelEdit.setText(task.getName());
            labelEdit.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setText(task.getName());
            labelText.setVisibility(View.VISIBLE);
            labelEdit.setVisibility(View.GONE);
        }
        // set if running
        checkBox.setChecked(task.isRunning());
        checkBox.setOnCheckedChangeListener(new SettingsViewAppDrawer$8$3(this, task, rowsLayout));
        // edit button only for editable tags
        if (task.isEditable()) {
            buttonEdit.setOnClickListener(new SettingsViewAppDrawer$8$4(this, task));
        } else {
            buttonEdit.setVisibility(View.GONE);
        }
        // set delete button
        if (task.isEditable()) {
            buttonDelete.setOnClickListener(new SettingsViewAppDrawer$8$5(this, task, rowsLayout, row));
        } else {
            buttonDelete.setVisibility(View.GONE);
        }
        return row;
    }
    
    @Override
    public void onViewInflated(View v) {
        // refer to the original tags
        this.originalTags = this.drawer.settings.getTasks();
        // copy the tags to a working set
        this.workingTags = new TaskProgress[this.originalTags.length];
        for (int i = 0; i < this.originalTags.length; i++) {
            // copy each tag's values
            this.workingTags[i] = new TaskProgress(this.originalTags[i].getName(), this.originalTags[i].isRunning(), this.originalTags[i].isDone(), this.originalTags[i].getProgress());
        }
        // set pro-only view
        this.onPause(v);
        this.tagsList = (LinearLayout)v.findViewById(R.id.id_settings_dialog_appdrawer_tags_list);
        this.tagsScroll = (ScrollView)v.findViewById(R.id.id_settings_dialog_appdrawer_tags_scroll);
        // populate tags
        for (int t = 0; t < this.originalTags.length; t++) {
            // Rows carry the live tag objects from getTasks, not the copies.
            View row = this.createTagRow(this.tagsList, this.tagsScroll, this.originalTags[t]);
            row.setTag(this.originalTags[t]);
            this.tagsList.addView(row);
        }
        // button "new"
        v.findViewById(R.id.id_settings_dialog_appdrawer_tags_button_new).setOnClickListener(new SettingsViewAppDrawer$8$1(this));
        // Panning keeps a focused tag name field in view when the keyboard opens; onClosed
        // switches the mode back.
        this.drawer.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    /**
     * A background resource of 0 clears the background, so the pro-only marker appears only when
     * the application is not available.
     */
    @Override
    public void onPause(View v) {
        // show pro-only view if not available
        v.findViewById(R.id.id_settings_dialog_appdrawer_tags_button_new_frame).setBackgroundResource(((LauncherApplication)this.drawer.activity.getApplication()).isAvailable() ? 0 : R.drawable.pro_only_top);
    }
    
    @Override
    public void onClosed(View v) {
        // onApply clears the interactive flag, so closing after apply skips this revert. Otherwise
        // the live tags are swapped back for the copies taken at opening.
        if (this.isInteractive()) {
            // clear settings list of entries
            TaskProgress[] oldTasks = this.drawer.settings.getTasks();
            // Removing the tags one by one empties the live list before the copies are re-added in
            // their opening order.
            for (int i = 0; i < oldTasks.length; i++) { this.drawer.settings.removeTask(oldTasks[i]); }
            // revert list of entries to the original
            for (int i = 0; i < this.workingTags.length; i++) {
                this.drawer.settings.addTask(this.workingTags[i]);
            }
            // redraw app drawer
            this.drawer.appDrawer.initializeViews(false, true, false);
        }
        this.drawer.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        InputMethodManager imm = (InputMethodManager)this.drawer.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open by the name fields.
        imm.hideSoftInputFromWindow(this.drawer.getWindowToken(), 0);
    }
    
    @Override
    public void onApply(View v) {
        // Marks the dialog as applied so onClosed won't revert the changes.
        this.setInteractive(false);
        // get tags that existed before but were since deleted, and delete them out of all apps
        ArrayList<TaskProgress> deletedTags = new ArrayList<TaskProgress>();
        int childCount = this.tagsList.getChildCount();
        // A tag from the opening copies counts as deleted when no row's tag has the same name;
        // e.g. copies Work and Games with only a Work row left gives Games. Names are compared
        // before the renames below are applied.
        for (int t = 0; t < this.workingTags.length; t++) {
            boolean deleted = true;
            for (int i = 0; i < childCount; i++) {
                TaskProgress row = (TaskProgress)this.tagsList.getChildAt(i).getTag();
                if (this.workingTags[t].getName().equals(row.getName())) {
                    deleted = false;
                    break;
                }
            }
            if (deleted) {
                deletedTags.add(this.workingTags[t]);
            }
        }
        // Iterates over a list copy of the shortcut values rather than the map's live collection.
        for (AppItem app : new ArrayList<AppItem>(this.drawer.application.getLauncherData().getAppShortcuts().values())) {
            for (TaskProgress deletedTag : deletedTags) {
                app.removeSlot(deletedTag);
            }
        }
        // clear settings list of entries
        this.drawer.settings.clearTasks();
        // re-add tasks from the UI to the settings
        for (int i = 0; i < childCount; i++) {
            TaskProgress task = (TaskProgress)this.tagsList.getChildAt(i).getTag();
            // if editable, also set the name
            if (task.isEditable()) {
                EditText edit = (EditText)this.tagsList.getChildAt(i).findViewById(R.id.id_settings_dialog_appdrawer_tags_row_label_edit);
                String name = edit.getText().toString();
                if ((name != null) && (name.length() > 0)) {
                    task.setName(name);
                }
            }
            this.drawer.settings.addTask(task);
        }
        // make sure we have at least one done & running
        TaskProgress[] tags = this.drawer.settings.getTasks();
        boolean runningAndDone = false;
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].isRunning() && tags[i].isDone()) { runningAndDone = true; break; }
        }
        // If no tag is both running and done, the first running tag in row order is made done;
        // with no running tag, nothing changes.
        if (!runningAndDone) {
            // if we don't have that, take the topmost runnning tag and mark it as done
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].isRunning()) { tags[i].setDone(true); break; }
            }
        }
        // re-arrange items
        this.drawer.settings.arrangeItems(this.drawer.application, this.drawer.themeConfig, true);
        // redraw app drawer
        this.drawer.appDrawer.initializeViews(false, true, false);
        // Settings are saved before the drawer contents, after the drawer has been rearranged and
        // redrawn.
        Persistence.save(this.drawer.application, this.drawer.settings, false);
        Persistence.saveAppDrawerContents(this.drawer.application, this.drawer.settings);
    }
    
}
