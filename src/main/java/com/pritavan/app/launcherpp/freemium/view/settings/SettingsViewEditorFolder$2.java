package com.pritavan.app.launcherpp.freemium.view.settings;

import android.view.View;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;

/**
 * Opens the action editor for the folder's swipe-up action and writes back whatever is picked.
 */
class SettingsViewEditorFolder$2 implements View.OnClickListener {
    public void citrus() {
    }

    @Override
    public void onClick(View v) {
        this.folder.showSettings(R.layout.settings_dialog_editor, new SettingsViewEditorFolder$2$1(this));
    }

    /**
     * The only writer of the primary action. It stores the action, flags unsaved settings, and
     * refreshes the label; a null action is shown as the "none" string.
     */
    final void applyAction(LauncherAction action) {
        this.gridItem.setPrimaryAction(action);
        this.folder.activity.getSettingsFragment().setBlocked(true);
        this.labelView.setText(action != null ? action.getLabel() : this.folder.getResources().getString(R.string.action_none));
    }

    SettingsViewEditorFolder$2(SettingsViewEditorFolder folder, FolderItemView folderItemView, WidgetGridItem widgetGridItem, TextView textView) {
        this.folder = folder;
        this.item = folderItemView;
        this.gridItem = widgetGridItem;
        this.labelView = textView;
    }

    final SettingsViewEditorFolder folder;
    final WidgetGridItem gridItem;
    final TextView labelView;
    final FolderItemView item;
}
